package net.ixletro.android.tasker;

import android.content.Context;

import java.io.File;

/**
 * Whether the device gives root to apps.
 */
public final class RootUtil {

    /** Places where the su binary of a rooted device lives. */
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su", "/system/sbin/su"};

    private RootUtil() {
    }

    /** True when an su binary is present. */
    public static boolean isRooted(Context ctx) {
        // Only the file's existence is checked, not whether it runs. The first path found is
        // enough.
        for (String path : SU_PATHS) {
            if (new File(path).exists())
                return true;
        }
        return false;
    }
}
