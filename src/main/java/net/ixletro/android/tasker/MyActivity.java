package net.ixletro.android.tasker;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base class of the app's activities.
 */
public class MyActivity extends Activity {

    /**
     * Lets go of the views under the activity's root view: drawable callbacks are cleared and
     * view groups emptied, so nothing holds on to the finished activity.
     */
    public static void cleanUpViews(Activity activity, int rootId) {
        View root = activity.findViewById(rootId);
        if (root != null)
            unbind(root);
    }

    private static void unbind(View view) {
        // Clearing the background's callback drops the drawable's reference back to this view.
        if (view.getBackground() != null)
            view.getBackground().setCallback(null);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are unbound before removeAllViews, while getChildAt can still reach them.
            for (int i = 0; i < group.getChildCount(); i++)
                unbind(group.getChildAt(i));
            group.removeAllViews();
        }
    }

    /** Turns scrolling of sv on or off. */
    public static void setScrollEnabled(MyScrollView sv, boolean enabled) {
        // The scroll bar follows the enabled state, so a view that can't scroll shows no bar.
        sv.setEnabled(enabled);
        sv.setVerticalScrollBarEnabled(enabled);
    }
}
