package net.ixletro.android.tasker;

import android.view.View;
import android.widget.AdapterView;

/**
 * A long press on a popup list row picks it as checked and closes the popup.
 */
final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final PopupListWindow popup;

    ItemLongClickListener(PopupListWindow popup) {
        this.popup = popup;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // True picks the row as checked, unlike a tap.
        popup.selectAndDismiss(position, true);
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }
}
