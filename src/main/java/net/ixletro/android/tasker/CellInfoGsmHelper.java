/*
 * Gives reflective access to a GSM cell info object's identity and signal strength, and to the
 * CellInfoGsm class so callers can test which kind of cell info they hold. init loads the class
 * and caches both getters once, and every public method except getClassName runs it first.
 * Identity and strength come back as plain Objects, null when the method is missing or the call
 * fails.
 */
package net.ixletro.android.tasker;

import java.lang.reflect.Method;

public final class CellInfoGsmHelper {

    private static Class cellInfoClass = null;
    private static Method getCellIdentityMethod = null;
    private static Method getCellSignalStrengthMethod = null;
    private static boolean initialized = false;

    public static Class getCellInfoClass() {
        init();
        return cellInfoClass;
    }

    public static Object getCellSignalStrength(Object cellInfo) {
        init();
        return ReflectionHelper.invokeMethod(getCellSignalStrengthMethod, cellInfo);
    }

    public static Object getCellIdentity(Object cellInfo) {
        init();
        return ReflectionHelper.invokeMethod(getCellIdentityMethod, cellInfo);
    }

    public static String getClassName() {
        // Returns the same name init loads, without loading the class.
        return "android.telephony.CellInfoGsm";
    }

    private static void init() {
        if (!initialized) {
            cellInfoClass = ReflectionHelper.loadClass("android.telephony.CellInfoGsm");
            getCellSignalStrengthMethod = ReflectionHelper.findMethodAnyVersion(cellInfoClass, "getCellSignalStrength");
            getCellIdentityMethod = ReflectionHelper.findMethodAnyVersion(cellInfoClass, "getCellIdentity");
            initialized = true;
        }

    }
}
