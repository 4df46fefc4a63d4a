package net.ixletro.android.tasker;

import android.view.MotionEvent;
import android.view.View;

/**
 * Set on the type icons of rows that are not blocks: it takes no touch, so the row gets them.
 */
final class TypeIconTouchListener implements View.OnTouchListener {
    final ActionListAdapter adapter;

    TypeIconTouchListener(ActionListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
