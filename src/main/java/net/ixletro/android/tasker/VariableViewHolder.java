package net.ixletro.android.tasker;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of one variable list row, kept in the row's tag.
 */
final class VariableViewHolder {

    /**
     * Set once at construction; the three views stay null until something assigns them.
     */
    final VariableListAdapter adapter;
    TextView name;
    TextView value;
    LinearLayout listItem;

    VariableViewHolder(VariableListAdapter adapter) {
        this.adapter = adapter;
    }
}
