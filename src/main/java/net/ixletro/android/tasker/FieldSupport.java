package net.ixletro.android.tasker;

import android.os.Build;

/**
 * Platform check of TaskCodeChecks: the given SDK level is N (24) or later.
 */
public final class FieldSupport {

    private FieldSupport() {
    }

    public static boolean isSupported(int level) {
        // Compares the level passed in, not the running device's SDK.
        return level >= Build.VERSION_CODES.N;
    }
}
