package net.ixletro.android.tasker;

/**
 * Runs the size change work after a configuration change that left the scene's size as it was.
 */
final class ConfigChangeRunnable implements Runnable {

    private final SceneActivity activity;
    private final int width, height;

    ConfigChangeRunnable(SceneActivity activity, int width, int height) {
        this.activity = activity;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        // Runs the same size change work as a real size change, with the width and height given at
        // construction.
        activity.handleSizeChange(width, height);
    }
}
