/*
 * Asks the Telephony.Sms class for the default SMS package by reflection, calling
 * getDefaultSmsPackage statically with the class as target and the Context as its argument.
 * isDefaultSmsPackageAvailable does the one-time lookup and must run first.
 */
package net.ixletro.android.tasker;

import android.content.Context;

import android.os.Build;
import java.lang.reflect.Method;

public final class SmsDefaultAppReflect {
    private static Method defaultSmsPackageMethod = null;
    private static boolean initialized = false;
    private static Class smsClass;

    public static String getDefaultSmsPackage(Context ctx) {
        return (String) ReflectionHelper.invokeMethod(defaultSmsPackageMethod, smsClass, 2, ctx);
    }

    public static boolean isDefaultSmsPackageAvailable() {
        if (!initialized) {
            // Below SDK 19 nothing is loaded, so the result stays false.
            if (AppPrefs.sdkVersion() >= Build.VERSION_CODES.KITKAT) {
                smsClass = ReflectionHelper.loadClass("android.provider.Telephony$Sms");
                if (smsClass != null) {
                    defaultSmsPackageMethod = ReflectionHelper.findMethodOrNull(smsClass, "getDefaultSmsPackage", new Class[]{Context.class});
                }
            }
            initialized = true;
        }
        return defaultSmsPackageMethod != null;
    }
}
