package net.ixletro.android.tasker;

import android.os.Looper;

/**
 * Small thread utilities.
 */
public final class AppUtil {

    private AppUtil() {
    }

    /** Gives this thread a Looper if it has none, for services that need one. */
    public static void prepareLooper() {
        if (Looper.myLooper() == null)
            Looper.prepare();
    }
}
