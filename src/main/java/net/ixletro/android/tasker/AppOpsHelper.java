/*
 * Checks app-op modes through AppOpsManager, which is found by reflection and only looked up on
 * KitKat or later as reported by AppPrefs.sdkVersion(). isAppOpsAvailable must run first: its
 * first call resolves and caches the checkOp method, and later calls reuse that cache. checkOp
 * then invokes the cached method on the service object that getAppOpsService fetches from the
 * context.
 */
package net.ixletro.android.tasker;

import android.content.Context;

import android.os.Build;
import java.lang.reflect.Method;

public final class AppOpsHelper {

    private static boolean initialized = false;
    private static Method checkOpMethod = null;

    /**
     * Relies on isAppOpsAvailable having cached checkOpMethod. Return code -1 keeps a null result,
     * so a missing method, a failed call or a null answer all end as mode 2.
     */
    public static int checkOp(Object appOps, String op, int uid, String packageName) {
        Integer mode = (Integer)ReflectionHelper.invokeMethod(checkOpMethod, appOps, -1, op, Integer.valueOf(uid), packageName);
        AppLog.log("Mirror", "appOps: checkOp: " + op + ": uid " + uid + " pkg " + packageName + " got " + mode);
        return mode == null ? 2 : mode.intValue();
    }

    public static boolean isAppOpsAvailable(Context context) {
        if (!initialized) {
            if (AppPrefs.sdkVersion() >= Build.VERSION_CODES.KITKAT) {
                Class appOpsClass = ReflectionHelper.loadClass("android.app.AppOpsManager");
                StringBuilder message = new StringBuilder("appOps: haveClass: ");
                boolean haveClass = appOpsClass != null;

                AppLog.log("Mirror", message.append(haveClass).toString());
                if (appOpsClass != null) {
                    checkOpMethod = ReflectionHelper.findMethodOrNull(appOpsClass, "checkOp", new Class[]{String.class, Integer.TYPE, String.class});
                    AppLog.log("Mirror", "appOps: haveCheckOp: " + (checkOpMethod != null));
                }
            }

            initialized = true;
        }

        boolean available = checkOpMethod != null && getAppOpsService(context) != null;

        AppLog.log("Mirror", "appOps: have: " + available);
        return available;
    }

    public static Object getAppOpsService(Context context) {
        return context.getSystemService("appops");
    }
}
