package net.ixletro.android.tasker;

/**
 * Told when the keyguard has been left after a scene shown over it was closed.
 */
final class OverlayCallback implements ExitCallback {

    private final SceneActivity activity;

    OverlayCallback(SceneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onExit() {
        // Only logs; the scene name is read when the keyguard is left.
        AppLog.info("SceneActivity", "keyguard exited after scene " + activity.sceneName);
    }
}
