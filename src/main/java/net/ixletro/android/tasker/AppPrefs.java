package net.ixletro.android.tasker;

import android.content.Context;
import android.content.SharedPreferences;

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
}
