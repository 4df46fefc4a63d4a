package net.ixletro.android.tasker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Collection;

/**
 * The app's preferences and small shared utilities.
 */
public final class AppPrefs {

    private AppPrefs() {
    }

    /** The app's main preferences. */
    public static SharedPreferences getPrefs(Context ctx) {
        return ctx.getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The SDK level of the system the app runs on. */
    public static int sdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /** True for null or no elements. */
    public static boolean isEmpty(Object[] a) {
        return a == null || a.length == 0;
    }

    /** True for null or no elements. */
    public static boolean isEmpty(Collection c) {
        return c == null || c.isEmpty();
    }
}
