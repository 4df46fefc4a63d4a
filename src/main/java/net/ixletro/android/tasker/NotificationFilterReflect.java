/*
 * Gets and requests the current interruption filter on a NotificationListenerService instance
 * through reflection. initMethods, run by every public method, loads that class by name on SDK 20
 * and later and looks up the getter and the int-taking request method once.
 */
package net.ixletro.android.tasker;

import android.os.Build;
import java.lang.reflect.Method;

public final class NotificationFilterReflect {
    private static boolean initialized = false;
    private static Method getFilterMethod = null;
    private static Method setFilterMethod = null;

    public static int getInterruptionFilter(Object listenerService) {
        initMethods();
        // The Integer result is unboxed for the int return, so a null result throws
        // NullPointerException.
        return (Integer) ReflectionHelper.invokeMethod(getFilterMethod, listenerService);
    }

    public static void setInterruptionFilter(Object listenerService,
                                             int filter) {
        initMethods();
        ReflectionHelper.invokeMethod(setFilterMethod, listenerService, -1, Integer.valueOf(filter));
    }

    public static boolean isInterruptionFilterAvailable() {
        initMethods();
        // Only the getter is checked; the request method is looked up separately and may be absent
        // even when this is true.
        return getFilterMethod != null;
    }

    private static void initMethods() {
        if (!initialized) {
            if (AppPrefs.sdkVersion() >= Build.VERSION_CODES.KITKAT_WATCH) {
                Class notificationListenerServiceClass = ReflectionHelper.loadClass("android.service.notification.NotificationListenerService");
                if (notificationListenerServiceClass != null) {
                    getFilterMethod = ReflectionHelper.findMethodAnyVersion(notificationListenerServiceClass, "getCurrentInterruptionFilter");
                    setFilterMethod = ReflectionHelper.findMethodOrNull(notificationListenerServiceClass, "requestInterruptionFilter", new Class[]{Integer.TYPE});
                    boolean haveGetter = getFilterMethod != null;
                    // Logs whether the getter was found, once, at initialization.
                    AppLog.log("Mirror", "appOps: haveGetCurrentFilter: " + haveGetter);
                }
            }
            initialized = true;
        }
    }
}
