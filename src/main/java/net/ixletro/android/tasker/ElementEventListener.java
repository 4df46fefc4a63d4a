package net.ixletro.android.tasker;

import java.util.ArrayList;

/**
 * Told when a scene element's event fires: the task to run (-1 none), the actions to run after
 * it from successIndex, and the event's variables as BundleEntry pairs.
 */
public interface ElementEventListener {
    /**
     * varPairs holds BundleEntry pairs.
     */
    void handleEvent(int taskCode, Action[] onSuccessActions, int successIndex, ArrayList varPairs);
}
