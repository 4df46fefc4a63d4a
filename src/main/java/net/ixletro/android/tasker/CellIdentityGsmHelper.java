/*
 * Reads the LAC, CID and PSC of a GSM cell identity object by reflection. Every getter runs init
 * first, which loads CellIdentityGsm and caches the three no-argument getters on the first call
 * only. If the class is missing, every cached method is null. Results are unboxed straight from
 * invokeAux, with no return code to supply a default for a failed call.
 */
package net.ixletro.android.tasker;

import java.lang.reflect.Method;

public final class CellIdentityGsmHelper {

    private static Method getCidMethod = null;
    private static Method getLacMethod = null;
    private static Method getPscMethod = null;
    private static boolean initialized = false;

    public static int getLac(Object identity) {
        init();
        return ((Integer)ReflectionHelper.invokeMethod(getLacMethod, identity)).intValue();
    }

    private static void init() {
        if (!initialized) {
            Class identityClass = ReflectionHelper.loadClass("android.telephony.CellIdentityGsm");
            getLacMethod = ReflectionHelper.findMethodAnyVersion(identityClass, "getLac");
            getCidMethod = ReflectionHelper.findMethodAnyVersion(identityClass, "getCid");
            getPscMethod = ReflectionHelper.findMethodAnyVersion(identityClass, "getPsc");
            initialized = true;
        }

    }

    public static int getCid(Object identity) {
        init();
        return ((Integer)ReflectionHelper.invokeMethod(getCidMethod, identity)).intValue();
    }

    public static int getPsc(Object identity) {
        init();
        return ((Integer)ReflectionHelper.invokeMethod(getPscMethod, identity)).intValue();
    }
}
