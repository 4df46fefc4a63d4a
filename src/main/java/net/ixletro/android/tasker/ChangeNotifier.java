package net.ixletro.android.tasker;

import android.content.Context;

/**
 * Notices of built-in variable changes from the monitor's listeners; they go to TaskerVariables.
 */
public interface ChangeNotifier {

    /** Whether a profile uses the built-in of the index. */
    static boolean isWatched(int index) {
        // A caller can skip the work of a change for a built-in that no profile uses.
        return TaskerVariables.isActiveIndex(index);
    }

    /** The built-in of the index has a new value (announced). */
    static void onStateChanged(Context ctx, int index) {
        TaskerVariables.notifyIndexSet(ctx, index);
    }

    /**
     * Does the same as onStateChanged.
     */
    static void onChanged(Context ctx, int index) {
        TaskerVariables.notifyIndexSet(ctx, index);
    }

    /** The built-in of the index has no value any more (announced). */
    static void onCleared(Context ctx, int index) {
        // Clearing goes through notifyCellIdCleared for every index.
        TaskerVariables.notifyCellIdCleared(ctx, index);
    }

    /** Stores and announces a new value of the built-in of the index. */
    static void onValueChanged(Context ctx, int index, String value) {
        TaskerVariables.setIndexedVar(ctx, index, value);
    }

    /** Who hears of a row dragged to another position. */
    void setOnChangeListener(OnChangeListener listener);
}
