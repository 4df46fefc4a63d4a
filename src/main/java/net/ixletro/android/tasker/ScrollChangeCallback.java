package net.ixletro.android.tasker;

/**
 * Passes the scene scroll view's new size on to its SceneActivity.
 */
final class ScrollChangeCallback {

    private final SceneActivity activity;

    ScrollChangeCallback(SceneActivity activity) {
        this.activity = activity;
    }

    void onSizeChanged(int width, int height) {
        // The size is passed on as the scroll view reports it.
        activity.handleSizeChange(width, height);
    }
}
