package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Message 1, sent 38 s after a scene is shown, ends the screen wake lock that woke the screen
 * for it; the screen then times out as usual.
 */
final class SceneTimeoutHandler extends Handler {

    private final SceneActivity activity;

    SceneTimeoutHandler(SceneActivity activity) {
        // Bound to the main looper, so the wake lock is released on the UI thread whichever thread
        // makes this handler.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other message code is ignored.
        if (msg.what == 1)
            WakeLockManager.release(activity, activity.sceneName);
    }
}
