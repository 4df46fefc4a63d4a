/*
 * Reads the target and creator package of a PendingIntent by reflection. isPackageLookupAvailable
 * looks up both getters once and must be called before either reader, because the readers use the
 * stored Method objects directly.
 */
package net.ixletro.android.tasker;

import android.app.PendingIntent;

import java.lang.reflect.Method;

public final class PendingIntentPackageReflect {
    private static Method creatorPackageMethod = null;
    private static boolean initialized = false;
    private static Method targetPackageMethod = null;

    public static String getTargetPackage(PendingIntent pendingIntent) {
        return (String) ReflectionHelper.invokeMethod(targetPackageMethod, pendingIntent, 2);
    }

    public static boolean isPackageLookupAvailable() {
        if (!initialized) {
            targetPackageMethod = ReflectionHelper.findMethodAnyVersion(PendingIntent.class, "getTargetPackage");
            creatorPackageMethod = ReflectionHelper.findMethodAnyVersion(PendingIntent.class, "getCreatorPackage");
            initialized = true;
        }
        // A true result depends on the target getter alone; the creator getter may still be null.
        return targetPackageMethod != null;
    }

    public static String getCreatorPackage(PendingIntent pendingIntent) {
        return (String) ReflectionHelper.invokeMethod(creatorPackageMethod, pendingIntent, 2);
    }
}
