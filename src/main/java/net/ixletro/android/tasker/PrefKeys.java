package net.ixletro.android.tasker;

/**
 * Keys of values stored in the app's preferences.
 */
public final class PrefKeys {

    /** Secondary prefs: when the app was installed (ms). */
    public static final String INSTALL_TIME = "installTime";

    /** Secondary prefs: when the app was first added (ms). */
    public static final String FIRST_ADD_TIME = "firstAddTime";

    private PrefKeys() {
    }
}
