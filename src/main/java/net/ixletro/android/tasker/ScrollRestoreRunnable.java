package net.ixletro.android.tasker;

/**
 * Puts the scene's scroll position back once the resized layout is laid out (scrollTo keeps it
 * within the new content).
 */
final class ScrollRestoreRunnable implements Runnable {

    private final SceneActivity activity;

    ScrollRestoreRunnable(SceneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MyScrollView sv = activity.scrollView;
        // With no scroll view there is nothing to restore. Scrolling to the current position is
        // what brings it back inside the new content.
        if (sv != null)
            sv.scrollTo(sv.getScrollX(), sv.getScrollY());
    }
}
