/*
 * Reads MCC, MNC, CI, PCI and TAC from an LTE cell identity object by reflection. Each getter
 * calls init, which loads CellIdentityLte by name and caches all five no-argument getters on the
 * first call only; later calls reuse the cached methods.
 */
package net.ixletro.android.tasker;

import java.lang.reflect.Method;

public final class CellIdentityLteHelper {

    private static Method getCiMethod = null;
    private static Method getMccMethod = null;
    private static Method getMncMethod = null;
    private static Method getPciMethod = null;
    private static Method getTacMethod = null;
    private static boolean initialized = false;

    public static int getMcc(Object identity) {
        init();
        // invokeAux gets no return code here, so no default replaces a null result before it is
        // unboxed to int.
        return ((Integer)ReflectionHelper.invokeMethod(getMccMethod, identity)).intValue();
    }

    private static void init() {
        if (!initialized) {
            // When this class is absent, loadClass returns null and each of the five lookups logs
            // and caches null. initialized is still set, so the lookups are not retried on later
            // calls.
            Class identityClass = ReflectionHelper.loadClass("android.telephony.CellIdentityLte");
            getMccMethod = ReflectionHelper.findMethodAnyVersion(identityClass, "getMcc");
            getMncMethod = ReflectionHelper.findMethodAnyVersion(identityClass, "getMnc");
            getCiMethod = ReflectionHelper.findMethodAnyVersion(identityClass, "getCi");
            getPciMethod = ReflectionHelper.findMethodAnyVersion(identityClass, "getPci");
            getTacMethod = ReflectionHelper.findMethodAnyVersion(identityClass, "getTac");
            initialized = true;
        }

    }

    public static int getMnc(Object identity) {
        init();
        return ((Integer)ReflectionHelper.invokeMethod(getMncMethod, identity)).intValue();
    }

    public static int getCi(Object identity) {
        init();
        return ((Integer)ReflectionHelper.invokeMethod(getCiMethod, identity)).intValue();
    }

    public static int getPci(Object identity) {
        init();
        return ((Integer)ReflectionHelper.invokeMethod(getPciMethod, identity)).intValue();
    }

    public static int getTac(Object identity) {
        init();
        return ((Integer)ReflectionHelper.invokeMethod(getTacMethod, identity)).intValue();
    }
}
