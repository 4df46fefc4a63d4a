package net.ixletro.android.tasker;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * Row layout help for a list: makes a row's icon a drag handle. A touch that goes down on the
 * handle and comes up over another row of the list is a drop: the listener hears the two
 * positions.
 */
public final class LayoutHelper {
    /**
     * Not final, so release can drop it. Until a list is set, drop and positionOf do nothing.
     */
    private ListView listView;

    public LayoutHelper(ListView listView) {
        this.listView = listView;
    }

    /** The list is locked against changes by drag (pref "lockEdit"). */
    public static boolean isLocked(Context ctx) {
        return AppPrefs.getPrefs(ctx).getBoolean("lockEdit", false);
    }

    /**
     * Gives the margin view the margin's width when it is on and the parent is at least minDp
     * wide (a parent not yet measured counts as wide), else no width.
     */
    public static void adjustMargin(Context ctx, View v, boolean on, int parentWidth, int minDp, int margin) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        // parentWidth is in pixels and is compared with minDp turned into pixels. For example,
        // with minDp 300, a parent of width 0 or at least dp(300) gets the margin.
        lp.width = on && (parentWidth == 0 || parentWidth >= ThemeColors.dp(minDp)) ? margin : 0;
        v.setLayoutParams(lp);
    }

    public void bindIcon(ImageView icon, final int position, final OnChangeListener listener) {
        icon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // A touch that is no drop falls through to the click (expand or collapse).
                return drop(ev, position, listener);
            }
        });
    }

    /** An UP over another row than position is a drop: the listener hears the two positions. */
    boolean drop(MotionEvent ev, int position, OnChangeListener listener) {
        // Only an UP can drop. DOWN and MOVE return false, so they pass on to the click.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && listView != null && listener != null) {
            int[] at = new int[2];
            listView.getLocationOnScreen(at);
            // Raw coordinates are screen-relative. For example, a list at screen y 200 with raw y
            // 500 gives row point y 300.
            int to = listView.pointToPosition((int) ev.getRawX() - at[0], (int) ev.getRawY() - at[1]);
            // An UP outside any row or on the same row is not a drop.
            if (to != ListView.INVALID_POSITION && to != position) {
                listener.onChange(position, to);
                return true;
            }
        }
        return false;
    }

    /** The position of the row that holds v. */
    int positionOf(View v) {
        // After release this always gives INVALID_POSITION.
        return listView == null ? ListView.INVALID_POSITION : listView.getPositionForView(v);
    }

    public void release() {
        // Once released, the helper holds no view, and later touches never drop.
        listView = null;
    }
}
