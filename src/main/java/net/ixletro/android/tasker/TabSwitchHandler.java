package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Message 0, sent after the tabs are added, ends the burst in which tab selections are not
 * passed on to the scene.
 */
final class TabSwitchHandler extends Handler {

    private final SceneActivity activity;

    TabSwitchHandler(SceneActivity activity) {
        // Main looper, so the flag is cleared on the UI thread, where the tab listener reads it.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Other message codes leave the burst running.
        if (msg.what == 0)
            activity.suppressTabSelect = false;
    }
}
