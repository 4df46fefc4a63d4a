package net.ixletro.android.tasker;

/**
 * Ids of features that items of a project may need from the device.
 */
public final class PluginIds {

    /**
     * The core event sources: the lowest version code of the app's own package (the full app)
     * that provides them.
     */
    public static final int CORE = 1;

    /**
     * Constants only; the private constructor keeps the class from being instantiated.
     */
    private PluginIds() {
    }
}
