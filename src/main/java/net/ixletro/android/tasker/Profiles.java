package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * The scenes being shown, by name. A scene is shown by showScene, which registers it here and
 * starts SceneActivity for it; the activity looks it up on each callback and detaches it when it
 * closes.
 */
public final class Profiles {

    private static final String TAG = "Profiles";

    /**
     * Every access holds this map's lock; one scene per name, and a second showScene of a name
     * replaces the first.
     */
    private static final Map<String, TaskState> scenes = new HashMap<String, TaskState>();

    private Profiles() {
    }

    /**
     * Shows the project's scene name in a SceneActivity, as its stored display type; false when
     * the project has no such scene.
     */
    public static boolean showScene(Context ctx, String name) {
        SceneUtils data = SceneUtils.fromContext(ctx);
        TaskState scene = data == null ? null : data.loadScene(name);
        if (scene == null) {
            AppLog.warn(TAG, "showScene: no scene " + name);
            return false;
        }
        // Registered before the activity starts, so its first lookup finds the scene.
        synchronized (scenes) {
            scenes.put(name, scene);
        }
        Bundle args = new Bundle();
        SceneActivity.storeSceneArgs(args, scene.getDisplayType(), name, 0, 0, TaskState.defaultTransition, false);
        Intent intent = new Intent(ctx, SceneActivity.class).putExtras(args);
        // A context that is not an activity has no task to start into, so FLAG_ACTIVITY_NEW_TASK
        // is needed.
        if (!(ctx instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
        return true;
    }

    public static TaskState getScene(String name) {
        synchronized (scenes) {
            return scenes.get(name);
        }
    }

    /** Drops the scene that activity showed from the registry. */
    public static void detach(Activity activity, String name) {
        TaskState scene;
        synchronized (scenes) {
            // Removed under the lock and reset outside it; an unknown name changes nothing.
            scene = scenes.remove(name);
        }
        if (scene != null) {
            scene.setActive(false);
            scene.activity = null;
            scene.running = false;
        }
    }

    /** Where a scene of sceneDim starts on a display of displayDim: centred, moved by offset. */
    public static int positionFor(int displayDim, int sceneDim, int offset) {
        // Example: display 1080, scene 800, offset 20 gives 140 + 20 = 160; display 600, scene
        // 800, offset 0 gives -100, held at 0.
        return Math.max(0, (displayDim - sceneDim) / 2 + offset);
    }

    public static void resizeScene(Activity activity, TaskState scene, int width, int height, boolean fullDisplay, String tag) {
        AppLog.info(TAG, tag + ": resize " + scene.label() + " to " + width + "x" + height + " full: " + fullDisplay);
        // width and height are only logged; a pending layout is applied once the root view exists.
        if (scene.hasPendingLayout() && scene.getRootView() != null)
            scene.applyPendingLayout();
    }

    /** Draws the scene's views again. */
    public static void refreshScene(Activity activity, TaskState scene) {
        View root = scene.getRootView();
        // No root view yet means nothing to redraw.
        if (root != null)
            root.invalidate();
    }

    /** Shows or hides the views of scene name, as its activity starts and stops. */
    public static void setVisible(String name, boolean visible) {
        // Unknown names, and scenes with no views yet, are ignored.
        TaskState scene = getScene(name);
        if (scene != null && scene.getRootView() != null)
            scene.getRootView().setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /** Marks scene name as running a task; its task variables go into its bundle. */
    public static void setRunning(String name) {
        TaskState scene = getScene(name);
        if (scene == null) {
            AppLog.warn(TAG, "setRunning: unknown scene " + name);
            return;
        }
        scene.running = true;
        // An existing bundle is kept, so earlier task variables stay; a new one is made only when
        // absent.
        if (scene.bundle == null)
            scene.bundle = new Bundle();
    }
}
