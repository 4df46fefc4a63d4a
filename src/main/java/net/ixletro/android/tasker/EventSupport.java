package net.ixletro.android.tasker;

import android.os.Build;

/**
 * Platform check of TaskCodeChecks: the device runs SDK 19 or later.
 */
public final class EventSupport {

    private EventSupport() {
    }

    public static boolean isSupported() {
        // KITKAT is SDK 19.
        return AppPrefs.sdkVersion() >= Build.VERSION_CODES.KITKAT;
    }
}
