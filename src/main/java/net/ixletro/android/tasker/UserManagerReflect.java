/*
 * Gets a user's serial number from UserManager.getSerialNumberForUser by reflection, and
 * separately fetches the user manager service. initMethods does the one-time lookup and is run by
 * both getSerialNumber and isSerialNumberAvailable.
 */
package net.ixletro.android.tasker;

import android.content.Context;

import android.os.Build;
import java.lang.reflect.Method;

public final class UserManagerReflect {
    private static boolean initialized = false;
    private static Method getSerialNumberMethod = null;
    private static Class userManagerClass = null;

    public static long getSerialNumber(Object userManager, Object userHandle) {
        initMethods();
        // The Long result is unboxed to long, so a null result throws NullPointerException.
        return (Long) ReflectionHelper.invokeMethod(getSerialNumberMethod, userManager, 7, userHandle);
    }

    private static void initMethods() {
        if (!initialized) {
            if (AppPrefs.sdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                userManagerClass = ReflectionHelper.loadClass("android.os.UserManager");
                // The lookup needs the UserHandle class as its parameter type, so it proceeds only
                // when UserHandleType reports it available; either failure leaves the method null.
                if (userManagerClass != null && UserHandleType.isAvailable()) {
                    getSerialNumberMethod = ReflectionHelper.findMethodOrNull(userManagerClass, "getSerialNumberForUser", new Class[]{UserHandleType.getUserHandleClass()});
                }
            }
            initialized = true;
        }
    }

    public static Object getUserManagerService(Context ctx) {
        return ServiceLocator.getService(ctx, "user", "Mirror", "getManager/um");
    }

    public static boolean isSerialNumberAvailable() {
        initMethods();
        return getSerialNumberMethod != null;
    }
}
