package net.ixletro.android.tasker;

/**
 * Lays a scene element's view out again after a configuration change.
 */
final class SceneViewRunnable implements Runnable {

    private final SceneActivity activity;
    private final SceneItem item;

    SceneViewRunnable(SceneActivity activity, SceneItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run() {
        // The runnable may run after the activity has begun finishing or the item has lost its
        // view; it does nothing then.
        if (!activity.isFinishing() && item.getView() != null)
            item.getView().requestLayout();
    }
}
