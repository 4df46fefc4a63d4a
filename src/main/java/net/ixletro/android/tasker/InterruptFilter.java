package net.ixletro.android.tasker;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * The do-not-disturb interruption filter, read through NotificationManager (codes as its
 * INTERRUPTION_FILTER_ constants). The monitor service gives the context.
 */
public final class InterruptFilter {

    private InterruptFilter() {
    }

    /** NotificationManager reports the filter from SDK 23. */
    public static boolean isSupported() {
        // getCurrentInterruptionFilter exists only from SDK 23.
        return AppPrefs.sdkVersion() >= Build.VERSION_CODES.M;
    }

    /** The current filter, or -1 when unknown (no support, or the monitor is not running). */
    public static int getCurrent() {
        Context ctx = MonitorService.getInstance();
        // Support is checked first, so older devices never reach the API.
        if (!isSupported() || ctx == null)
            return -1;
        NotificationManager nm = (NotificationManager) ServiceLocator.getService(ctx, Context.NOTIFICATION_SERVICE, "InterruptFilter", "get");
        // A missing service reads as -1, the same as unknown.
        return nm == null ? -1 : nm.getCurrentInterruptionFilter();
    }

    public static String getName(int filter) {
        switch (filter) {
            case NotificationManager.INTERRUPTION_FILTER_ALL:
                return "all";
            case NotificationManager.INTERRUPTION_FILTER_PRIORITY:
                return "priority";
            case NotificationManager.INTERRUPTION_FILTER_NONE:
                return "none";
            case NotificationManager.INTERRUPTION_FILTER_ALARMS:
                return "alarms";
            // Covers -1 from getCurrent and any other code.
            default:
                return "unknown";
        }
    }
}
