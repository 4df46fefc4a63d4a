/*
 * Tells whether a cell info object is registered, using CellInfo.isRegistered found by reflection
 * on level 17 (JELLY_BEAN_MR1) or later. isAvailable does the one-time lookup and must run before
 * isRegistered. It reports only whether the class loaded, not whether the method resolved.
 */
package net.ixletro.android.tasker;

import android.os.Build;
import java.lang.reflect.Method;

public final class CellInfoRegistrationHelper {

    private static Class cellInfoClass = null;
    private static Method isRegisteredMethod = null;
    private static boolean initialized = false;

    public static boolean isAvailable() {
        if (!initialized) {
            if (AppPrefs.sdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                cellInfoClass = ReflectionHelper.loadClass("android.telephony.CellInfo");
                isRegisteredMethod = ReflectionHelper.findMethodAnyVersion(cellInfoClass, "isRegistered");
            }
            initialized = true;
        }
        return cellInfoClass != null;
    }

    public static boolean isRegistered(Object cellInfo) {
        return ((Boolean)ReflectionHelper.invokeMethod(isRegisteredMethod, cellInfo)).booleanValue();
    }
}
