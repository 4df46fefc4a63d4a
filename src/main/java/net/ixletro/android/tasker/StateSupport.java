package net.ixletro.android.tasker;

import android.os.Build;

/**
 * Platform check of TaskCodeChecks: the device runs SDK 21 or later.
 */
public final class StateSupport {

    private StateSupport() {
    }

    public static boolean isSupported() {
        // LOLLIPOP is SDK level 21.
        return AppPrefs.sdkVersion() >= Build.VERSION_CODES.LOLLIPOP;
    }
}
