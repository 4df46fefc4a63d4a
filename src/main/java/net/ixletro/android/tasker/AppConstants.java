package net.ixletro.android.tasker;

/**
 * Names shared across the app.
 */
public final class AppConstants {

    /** The app's main preferences file. */
    public static final String PREFS_NAME = "net.ixletro.android.tasker_preferences";

    /** The global variables' preferences file. */
    public static final String VARIABLES_PREFS_NAME = "net.ixletro.android.tasker_variables";

    /** Label of the clips the app puts on the clipboard. */
    public static final String LABEL = "Tasker";
    /** The app's second preferences file. */
    public static final String SECONDARY_PREFS_NAME = "net.ixletro.android.tasker_secondary";

    /**
     * Holds only constants and is never made. Renaming a preferences file above leaves what was
     * stored under the old name unread.
     */
    private AppConstants() {
    }

    /** Folder in external storage that photos are saved in. */
    public static final String PHOTO_DIR_NAME = "Tasker";
}
