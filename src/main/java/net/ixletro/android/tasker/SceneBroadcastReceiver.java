package net.ixletro.android.tasker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the scene broadcasts for the scene that its activity shows (extra "sn", none = any):
 * HS (hide) and DE (destroy) close the scene, SS (show) and CE (changed) draw it again.
 */
final class SceneBroadcastReceiver extends BroadcastReceiver {

    private final SceneActivity activity;

    SceneBroadcastReceiver(SceneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String name = intent.getStringExtra("sn");
        // A broadcast that names another scene is ignored. One without "sn" reaches every shown
        // scene.
        if (name != null && !name.equals(activity.sceneName))
            return;
        // String.valueOf turns a null action into "null", which falls through to the redraw branch
        // instead of throwing.
        String action = String.valueOf(intent.getAction());
        // Only the suffix is checked. Every action not ending in .HS or .DE, not just SS and CE,
        // redraws the scene.
        if (action.endsWith(".HS") || action.endsWith(".DE")) {
            activity.finishScene();
        } else {
            TaskState scene = Profiles.getScene(activity.sceneName);
            // When the scene is no longer known, nothing is done.
            if (scene != null)
                Profiles.refreshScene(activity, scene);
        }
    }
}
