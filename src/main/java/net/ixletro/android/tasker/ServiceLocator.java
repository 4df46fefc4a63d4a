package net.ixletro.android.tasker;

import android.content.Context;

/**
 * System service lookup with logging of the caller.
 */
public final class ServiceLocator {

    private ServiceLocator() {
    }

    /** The named system service, or null (logged with tag and site) when the system has none. */
    public static Object getService(Context ctx, String name, String tag, String where) {
        // Unknown or unavailable services give null, so every caller has to check the result.
        Object service = ctx.getSystemService(name);
        if (service == null)
            AppLog.warn(tag, where + ": no service " + name);
        return service;
    }

    /**
     * Called when the phone's service comes back. Lookups are not cached here, so every later
     * getService asks the system afresh and nothing needs dropping.
     */
    public static void refresh() {
    }
}
