/*
 * Reads Settings.Global integers and strings reflectively. isGlobalSettingsAvailable loads the
 * class and both getters once, and the two readers invoke them statically with that class as
 * target, so the check must run before either reader.
 */
package net.ixletro.android.tasker;

import android.content.ContentResolver;

import android.os.Build;
import java.lang.reflect.Method;

public final class GlobalSettingsReflect {
    private static Class globalSettingsClass;
    private static Method getGlobalIntMethod = null;
    private static Method getGlobalStringMethod = null;
    private static boolean initialized = false;

    public static Integer getGlobalInt(ContentResolver resolver, String name) {
        return (Integer) ReflectionHelper.invokeMethod(getGlobalIntMethod, globalSettingsClass, 1, resolver, name);
    }

    public static boolean isGlobalSettingsAvailable() {
        if (!initialized) {
            // Below SDK 17 nothing is loaded and the fields stay null, so availability is false
            // for the rest of the process.
            if (AppPrefs.sdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                globalSettingsClass = ReflectionHelper.loadClass("android.provider.Settings$Global");
                if (globalSettingsClass != null) {
                    getGlobalIntMethod = ReflectionHelper.findMethodOrNull(globalSettingsClass, "getInt", new Class[]{ContentResolver.class, String.class});
                    getGlobalStringMethod = ReflectionHelper.findMethodOrNull(globalSettingsClass, "getString", new Class[]{ContentResolver.class, String.class});
                }
            }
            initialized = true;
        }
        // True only promises the int getter; the string getter is looked up separately and may
        // still be null.
        return getGlobalIntMethod != null;
    }

    public static String getGlobalString(ContentResolver resolver, String name) {
        return (String) ReflectionHelper.invokeMethod(getGlobalStringMethod, globalSettingsClass, 2, resolver, name);
    }
}
