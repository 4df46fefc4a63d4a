/*
 * Reaches ConnectivityManager calls for tethering, mobile data and radio control through
 * reflection, so callers can ask whether each call exists before using it. Every lookup happens
 * once, in initMethods, which stores the Method objects in static fields that the other methods
 * read, and a null field means the call was not found. Most public methods run initMethods first;
 * setRadioEnabled does not, so canSetRadio must have run before it. Methods needing a manager
 * fetch one per call through getConnectivityManager, and the Wi-Fi check also consults
 * WifiApReflect.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.net.ConnectivityManager;

import android.os.Build;
import java.lang.reflect.Method;

public final class ConnectivityReflect {
    /**
     * Set only after all ten lookups finish, so a field left null by the first run stays null for
     * the life of the process.
     */
    private static boolean initialized = false;
    private static Method tetherMethod = null;
    private static Method untetherMethod = null;
    private static Method tetherableIfacesMethod = null;
    private static Method tetheredIfacesMethod = null;
    private static Method tetherableWifiRegexsMethod = null;
    private static Method tetherableUsbRegexsMethod = null;
    private static Method getMobileDataEnabledMethod = null;
    private static Method setMobileDataEnabledMethod = null;
    private static Method setRadioMethod = null;
    private static Method isTetheringSupportedMethod = null;

    public static void setMobileDataEnabled(ConnectivityManager man, boolean enabled) {
        initMethods();
        ReflectionHelper.invokeMethod(setMobileDataEnabledMethod, man, -1, Boolean.valueOf(enabled));
    }

    /**
     * Zero-argument calls are looked up through findMethodAnyVersion, and calls with parameters
     * through findMethodOrNull with their exact parameter types, such as a single boolean for
     * setMobileDataEnabled and an int plus a boolean for setRadio.
     */
    private static void initMethods() {
        if (!initialized) {
            isTetheringSupportedMethod = ReflectionHelper.findMethodAnyVersion(ConnectivityManager.class, "isTetheringSupported");
            tetherMethod = ReflectionHelper.findMethodOrNull(ConnectivityManager.class, "tether", new Class[]{String.class});
            untetherMethod = ReflectionHelper.findMethodOrNull(ConnectivityManager.class, "untether", new Class[]{String.class});
            tetherableIfacesMethod = ReflectionHelper.findMethodAnyVersion(ConnectivityManager.class, "getTetherableIfaces");
            tetheredIfacesMethod = ReflectionHelper.findMethodAnyVersion(ConnectivityManager.class, "getTetheredIfaces");
            tetherableWifiRegexsMethod = ReflectionHelper.findMethodAnyVersion(ConnectivityManager.class, "getTetherableWifiRegexs");
            tetherableUsbRegexsMethod = ReflectionHelper.findMethodAnyVersion(ConnectivityManager.class, "getTetherableUsbRegexs");
            getMobileDataEnabledMethod = ReflectionHelper.findMethodAnyVersion(ConnectivityManager.class, "getMobileDataEnabled");
            setMobileDataEnabledMethod = ReflectionHelper.findMethodOrNull(ConnectivityManager.class, "setMobileDataEnabled", new Class[]{Boolean.TYPE});
            setRadioMethod = ReflectionHelper.findMethodOrNull(ConnectivityManager.class, "setRadio", new Class[]{Integer.TYPE, Boolean.TYPE});
            initialized = true;
        }
    }

    public static boolean canSetRadio() {
        initMethods();
        return setRadioMethod != null;
    }

    public static boolean isWifiTetherable(Context ctx) {
        initMethods();
        // All three tests must hold and are checked left to right: WifiApReflect has both its
        // state getter and enable setter, tethering is reported supported, and the Wi-Fi tether
        // regex list is not empty. A false earlier test skips the later reflective calls.
        return WifiApReflect.isWifiApStateAvailable() && ConnectivityReflect.isTetheringSupported(ctx) && !AppPrefs.isEmpty(getWifiTetherRegexes(ctx));
    }

    /**
     * Shared by tetherInterface and untetherInterface; the target manager is fetched fresh and the
     * chosen method gets the interface name as its single argument.
     */
    private static boolean callTetherMethod(Context ctx, String iface, Method method) {
        initMethods();
        Integer result = (Integer) ReflectionHelper.invokeMethod(method, getConnectivityManager(ctx), -1, iface);
        // Only an Integer result of 0 counts as success; null or any other code, for example 2,
        // gives false.
        if (result == null || result.intValue() != 0) {
            return false;
        }
        return true;
    }

    public static boolean isMobileDataEnabled(ConnectivityManager man) {
        initMethods();
        // The Boolean result is unboxed, so a null return throws NullPointerException here.
        return ((Boolean) ReflectionHelper.invokeMethod(getMobileDataEnabledMethod, man, 0)).booleanValue();
    }

    public static boolean tetherInterface(Context ctx, String iface) {
        initMethods();
        return callTetherMethod(ctx, iface, tetherMethod);
    }

    public static boolean setRadioEnabled(ConnectivityManager man, int type, boolean enabled) {
        // Reads setRadioMethod without running initMethods, so call canSetRadio first.
        return ((Boolean) ReflectionHelper.invokeMethod(setRadioMethod, man, 0, Integer.valueOf(type), Boolean.valueOf(enabled))).booleanValue();
    }

    public static boolean canGetMobileData() {
        initMethods();
        return getMobileDataEnabledMethod != null;
    }

    public static boolean isUsbTetheringSupported(Context ctx) {
        initMethods();
        // USB tethering is reported only below SDK 16. On SDK 15 with tethering supported and one
        // USB regex the result is true, while on SDK 16 or later it is false whatever the other
        // tests would say.
        return AppPrefs.sdkVersion() < Build.VERSION_CODES.JELLY_BEAN && ConnectivityReflect.isTetheringSupported(ctx) && !AppPrefs.isEmpty((Object[]) ReflectionHelper.invokeMethod(tetherableUsbRegexsMethod, getConnectivityManager(ctx)));
    }

    public static boolean untetherInterface(Context ctx, String iface) {
        initMethods();
        return callTetherMethod(ctx, iface, untetherMethod);
    }

    public static boolean canToggleMobileData() {
        initMethods();
        // Toggling needs both the getter and the setter, whereas canGetMobileData checks only the
        // getter.
        return getMobileDataEnabledMethod != null && setMobileDataEnabledMethod != null;
    }

    public static String[] getTetherableInterfaces(Context ctx) {
        initMethods();
        return (String[]) ReflectionHelper.invokeMethod(tetherableIfacesMethod, getConnectivityManager(ctx));
    }

    public static String[] getTetheredInterfaces(Context ctx) {
        initMethods();
        return (String[]) ReflectionHelper.invokeMethod(tetheredIfacesMethod, getConnectivityManager(ctx));
    }

    public static String[] getWifiTetherRegexes(Context ctx) {
        initMethods();
        return (String[]) ReflectionHelper.invokeMethod(tetherableWifiRegexsMethod, getConnectivityManager(ctx));
    }

    public static String getUsbTetherRegex(Context ctx) {
        initMethods();
        String[] regexes = (String[]) ReflectionHelper.invokeMethod(tetherableUsbRegexsMethod, getConnectivityManager(ctx));
        // Returns just the first pattern, or null when the list is empty; for a list of two
        // patterns the second is ignored.
        return AppPrefs.isEmpty(regexes) ? null : regexes[0];
    }

    public static boolean isTetheringSupported(Context ctx) {
        initMethods();
        ConnectivityManager man = getConnectivityManager(ctx);
        // Both guards come before the invoke, so a missing manager or method yields false instead
        // of a failed call.
        if (man == null || isTetheringSupportedMethod == null) {
            return false;
        }
        return ((Boolean) ReflectionHelper.invokeMethod(isTetheringSupportedMethod, man, 0)).booleanValue();
    }

    private static ConnectivityManager getConnectivityManager(Context ctx) {
        // Fetched on every call rather than cached, using the standard connectivity service name.
        return (ConnectivityManager) ServiceLocator.getService(ctx, "connectivity", "Mirror", "getManager/con");
    }
}
