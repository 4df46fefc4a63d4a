package net.ixletro.android.tasker;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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

    /** The second preferences file (install stamps and first-run flags). */
    public static SharedPreferences getSecondaryPrefs(Context ctx) {
        return ctx.getSharedPreferences(AppConstants.SECONDARY_PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Switches the monitor service's component on or off as its setting says. */
    public static void prepareServices(Context ctx) {
        PackageUtils.setComponentEnabled(ctx, MonitorService.class.getName(), MonitorService.isEnabled(ctx));
    }

    /** True when a service of the app with that class name is running. */
    public static boolean isServiceRunning(Context ctx, String className) {
        ActivityManager am = (ActivityManager) ServiceLocator.getService(ctx, Context.ACTIVITY_SERVICE, "AppPrefs", "isServiceRunning");
        if (am != null) {
            for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE))
                if (info.service.getPackageName().equals(ctx.getPackageName()) && info.service.getClassName().equals(className))
                    return true;
        }
        return false;
    }

    /** A package name from a path-like spec: surrounding blanks and dots dropped. */
    public static String toPackageName(String spec) {
        String s = spec.trim();
        int start = 0;
        int end = s.length();
        while (start < end && s.charAt(start) == '.')
            start++;
        while (end > start && s.charAt(end - 1) == '.')
            end--;
        return s.substring(start, end);
    }

    /** The root of external storage, or null when none is mounted. */
    public static File getExternalStorageDir() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? Environment.getExternalStorageDirectory() : null;
    }

    /** Makes the folder and its parents; true when it exists afterwards. */
    public static boolean ensureDir(File dir) {
        dir.mkdirs();
        return dir.isDirectory();
    }

    /** Copies all of in to out and closes both; true on success. */
    public static boolean copyStream(InputStream in, OutputStream out) {
        boolean ok = false;
        byte[] buf = new byte[8192];
        try {
            for (int n; (n = in.read(buf)) != -1; )
                out.write(buf, 0, n);
            out.flush();
            ok = true;
        } catch (IOException e) {
            AppLog.warn("AppPrefs", "copyStream: " + e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                AppLog.debug("AppPrefs", "copyStream close: " + e);
            }
            try {
                out.close();
            } catch (IOException e) {
                AppLog.warn("AppPrefs", "copyStream close: " + e);
                ok = false;
            }
        }
        return ok;
    }
}
