package net.ixletro.android.tasker;

import android.os.Build;

/**
 * Platform check of TaskCodeChecks: the device runs SDK 23 or later.
 */
public final class TimerSupport {

    private TimerSupport() {
    }

    public static boolean isSupported() {
        // M is SDK 23; the level is read through AppPrefs.
        return AppPrefs.sdkVersion() >= Build.VERSION_CODES.M;
    }
}
