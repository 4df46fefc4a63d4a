/*
 * Gets the calling process's user handle from Process.myUserHandle by reflection, returned as a
 * plain Object. isUserHandleAvailable looks the method up once on SDK 17 or later and must run
 * before getMyUserHandle.
 */
package net.ixletro.android.tasker;

import android.os.Build;
import android.os.Process;

import java.lang.reflect.Method;

public final class UserHandleReflect {
    private static Method myUserHandleMethod = null;
    private static boolean initialized = false;

    public static boolean isUserHandleAvailable() {
        if (!initialized) {
            if (AppPrefs.sdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                myUserHandleMethod = ReflectionHelper.findMethodAnyVersion(Process.class, "myUserHandle");
            }
            initialized = true;
        }
        return myUserHandleMethod != null;
    }

    public static Object getMyUserHandle() {
        return ReflectionHelper.invokeMethod(myUserHandleMethod, Process.class);
    }
}
