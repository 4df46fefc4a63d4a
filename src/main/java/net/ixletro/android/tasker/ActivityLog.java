package net.ixletro.android.tasker;

import android.app.Activity;

/**
 * Diagnostic record of what activities do.
 */
public final class ActivityLog {

    private ActivityLog() {
    }

    public static void record(Activity activity, String what) {
        // Logged under the tag "Activity", prefixed with the activity's simple class name.
        AppLog.debug("Activity", activity.getClass().getSimpleName() + ": " + what);
    }
}
