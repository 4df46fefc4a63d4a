package net.ixletro.android.tasker;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

/**
 * One project of the project data. Stored form: its profile under "prof", its tasks under "task0",
 * "task1", ..., the contexts (codes) that its profile uses under "ctx0", "ctx1", ..., and "zoom"
 * when it has Zoom elements. An action or context that needs a plugin names its package under
 * "plugin" and the plugin's name under "plabel".
 */
public class Project {

    final Profile profile;
    final LinkedHashMap<Integer, ExecutionContext> tasks = new LinkedHashMap<Integer, ExecutionContext>();
    final HashSet<Integer> contextCodes = new HashSet<Integer>();
    final HashMap plugins = new HashMap();
    final boolean zoom;

    public Project(BundleWrapper data) {
        BundleWrapper prof = data.getBundle("prof");
        // Without "prof" the profile is built from an empty bundle, so getProfile never returns
        // null.
        profile = new Profile(prof != null ? prof : new BundleWrapper(new Bundle()));
        zoom = data.getBoolean("zoom");
        // Indexed keys are read from 0 up to the first missing index. A gap ends the list, so
        // entries after it are ignored.
        for (int i = 0; data.has(BundleWrapper.indexedKey("task", i)); i++) {
            BundleWrapper task = data.getBundle(BundleWrapper.indexedKey("task", i));
            // Tasks are keyed by their "id". A repeated id keeps the later task, in the map
            // position of the first one.
            tasks.put(task.getInt("id"), new ExecutionContext(task));
            for (int j = 0; task.has(BundleWrapper.indexedKey("act", j)); j++)
                addPlugin(task.getBundle(BundleWrapper.indexedKey("act", j)));
        }
        for (int i = 0; data.has(BundleWrapper.indexedKey("ctx", i)); i++) {
            BundleWrapper context = data.getBundle(BundleWrapper.indexedKey("ctx", i));
            // A repeated code is kept once in the set, but every context is still passed to the
            // profile.
            contextCodes.add(context.getInt("code"));
            profile.addContext(context);
            addPlugin(context);
        }
        for (int i = 0; data.has(BundleWrapper.indexedKey("scene", i)); i++)
            scenes.add(data.getBundle(BundleWrapper.indexedKey("scene", i)));
    }

    /**
     * Items without "plugin" add nothing. Without "plabel" the package is its own label, and a
     * later item of the same package replaces the label.
     */
    private void addPlugin(BundleWrapper item) {
        String pkg = item.getString("plugin");
        if (pkg != null)
            plugins.put(pkg, item.has("plabel") ? item.getString("plabel") : pkg);
    }

    public Profile getProfile() {
        return profile;
    }

    /** The stored scenes (see TaskState). */
    final java.util.ArrayList<BundleWrapper> scenes = new java.util.ArrayList<BundleWrapper>();
}
