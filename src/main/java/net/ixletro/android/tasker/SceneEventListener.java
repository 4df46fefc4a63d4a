package net.ixletro.android.tasker;

import android.os.Bundle;

/**
 * Told of the events of a scene shown with an action bar: on resume the bar's menu is built
 * again, since the scene's menu entries may have changed.
 */
class SceneEventListener {

    private final SceneActivity activity;
    private final TaskState scene;

    SceneEventListener(SceneActivity activity, TaskState scene) {
        this.activity = activity;
        this.scene = scene;
    }

    void onSceneEvent(SceneEvent event, Bundle data) {
        // Other events, and scenes without menu entries, leave the bar as it is.
        if (event == SceneEvent.Resume && scene.hasMenu())
            activity.invalidateOptionsMenu();
    }
}
