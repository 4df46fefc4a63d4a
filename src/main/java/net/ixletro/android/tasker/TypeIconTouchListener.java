package net.ixletro.android.tasker;

import android.view.MotionEvent;
import android.view.View;

/**
 * Set on the type icons of rows that are not blocks: the icon is the row's drag handle, as
 * LayoutHelper.bindIcon makes a block's, unless the list is locked.
 */
final class TypeIconTouchListener implements View.OnTouchListener {
    final ActionListAdapter adapter;

    TypeIconTouchListener(ActionListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Read on each touch, since the adapter may have no helper yet.
        LayoutHelper lh = adapter.layoutHelper;
        // Returning false lets the touch go on to the row, so a locked list never drags.
        if (lh == null || LayoutHelper.isLocked(v.getContext()))
            return false;
        // The down is taken, so that the up reaches the handle.
        return event.getActionMasked() == MotionEvent.ACTION_DOWN
                || lh.drop(event, lh.positionOf(v), adapter.changeListener);
    }
}
