package net.ixletro.android.tasker;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one popup list row, kept in the row's tag.
 */
final class PopupViewHolder {

    final PopupListAdapter adapter;
    /**
     * Set when the row is built; null until then.
     */
    TextView text;
    ImageView icon;
    ImageView marker;

    PopupViewHolder(PopupListAdapter adapter) {
        this.adapter = adapter;
    }
}
