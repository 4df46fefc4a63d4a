/*
 * Controls and reads Wi-Fi access point state and the scan-always setting through WifiManager
 * methods found by reflection. initMethods looks them up once, and every public method except
 * isScanAlwaysAvailable runs it, so hasScanAlwaysAvailableMethod must be called before that one.
 * ConnectivityReflect uses isWifiApStateAvailable when deciding whether Wi-Fi tethering is
 * possible.
 */
package net.ixletro.android.tasker;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import android.os.Build;
import java.lang.reflect.Method;

public final class WifiApReflect {
    private static Method getWifiApStateMethod = null;
    private static boolean initialized = false;
    private static Method isScanAlwaysAvailableMethod = null;
    private static Method setWifiApEnabledMethod = null;

    public static boolean hasScanAlwaysAvailableMethod() {
        initMethods();
        return isScanAlwaysAvailableMethod != null;
    }

    public static boolean isScanAlwaysAvailable(WifiManager man) {
        return ((Boolean) ReflectionHelper.invokeMethod(isScanAlwaysAvailableMethod, man, 0)).booleanValue();
    }

    public static boolean setWifiApEnabled(WifiManager wifiMan, boolean on) {
        initMethods();
        // A null configuration is passed as the first argument, then the on flag; the Boolean
        // result is unboxed.
        return ((Boolean) ReflectionHelper.invokeMethod(setWifiApEnabledMethod, wifiMan, 0, null, Boolean.valueOf(on))).booleanValue();
    }

    public static int getNormalizedWifiApState(WifiManager man) {
        initMethods();
        int state = (Integer) ReflectionHelper.invokeMethod(getWifiApStateMethod, man, 1);
        // map states 10..14 onto 0..4, pass anything else through
        switch (state) {
            // For example 12 returns 2 and 14 returns 4, while 2 or 99 come back unchanged, so a
            // raw 2 and a raw 12 both yield 2.
            case 10:
                return 0;
            case 11:
                return 1;
            case 12:
                return 2;
            case 13:
                return 3;
            case 14:
                return 4;
            default:
                return state;
        }
    }

    public static boolean isWifiApStateAvailable() {
        initMethods();
        // Requires both the getter and the setter; either one missing gives false.
        return (getWifiApStateMethod == null || setWifiApEnabledMethod == null) ? false : true;
    }

    private static void initMethods() {
        if (!initialized) {
            getWifiApStateMethod = ReflectionHelper.findMethodAnyVersion(WifiManager.class, "getWifiApState");
            setWifiApEnabledMethod = ReflectionHelper.findMethodOrNull(WifiManager.class, "setWifiApEnabled", new Class[]{WifiConfiguration.class, Boolean.TYPE});
            // isScanAlwaysAvailable is looked up only from SDK 18.
            if (AppPrefs.sdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                isScanAlwaysAvailableMethod = ReflectionHelper.findMethodAnyVersion(WifiManager.class, "isScanAlwaysAvailable");
            }
            initialized = true;
        }
    }
}
