/*
 * Calls BluetoothGatt methods by reflection on an object typed only as Object, so no code here
 * names the Gatt class at compile time. init loads the class by name and caches five methods once.
 * close, disconnect and connect are gated on level 18, while readRemoteRssi and discoverServices
 * are looked up at any level. Each public method runs init before invoking its cached method.
 */
package net.ixletro.android.tasker;

import java.lang.reflect.Method;

public final class BluetoothGattHelper {

    private static Method closeMethod = null;
    private static Method connectMethod = null;
    private static Method discoverServicesMethod = null;
    private static Method disconnectMethod = null;
    private static boolean initialized = false;
    private static Method readRemoteRssiMethod = null;

    public BluetoothGattHelper() {
    }

    private static void init() {
        if (!initialized) {
            // If the class cannot be loaded, loadClass returns null; each lookup then logs the
            // miss and caches null, and initialized is still set, so no retry happens.
            closeMethod = ReflectionHelper.findMethodForVersion(ReflectionHelper.loadClass("android.bluetooth.BluetoothGatt"), "close", 18);
            disconnectMethod = ReflectionHelper.findMethodForVersion(ReflectionHelper.loadClass("android.bluetooth.BluetoothGatt"), "disconnect", 18);
            connectMethod = ReflectionHelper.findMethodForVersion(ReflectionHelper.loadClass("android.bluetooth.BluetoothGatt"), "connect", 18);
            readRemoteRssiMethod = ReflectionHelper.findMethodAnyVersion(ReflectionHelper.loadClass("android.bluetooth.BluetoothGatt"), "readRemoteRssi");
            discoverServicesMethod = ReflectionHelper.findMethodAnyVersion(ReflectionHelper.loadClass("android.bluetooth.BluetoothGatt"), "discoverServices");
            initialized = true;
        }

    }

    public static void close(Object gatt) {
        init();
        ReflectionHelper.invokeMethod(closeMethod, gatt);
    }

    public static boolean connect(Object gatt) {
        init();
        return ((Boolean)ReflectionHelper.invokeMethod(connectMethod, gatt)).booleanValue();
    }
}
