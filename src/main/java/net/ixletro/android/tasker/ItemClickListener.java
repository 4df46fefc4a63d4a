package net.ixletro.android.tasker;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a popup list row picks it and closes the popup.
 */
final class ItemClickListener implements AdapterView.OnItemClickListener {

    final PopupListWindow popup;

    ItemClickListener(PopupListWindow popup) {
        this.popup = popup;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // False marks a plain tap; a long press passes true instead.
        popup.selectAndDismiss(position, false);
    }
}
