package net.ixletro.android.tasker;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.lang.reflect.Method;

public final class BluetoothDeviceHelper {

    private static Method connectGattMethod = null;
    private static Method getTypeMethod = null;
    private static boolean initialized = false;

    /**
     * Invoke with no return code, so the result stays null when the method is missing or the call
     * fails. Call hasGetType first, or the unboxing fails.
     */
    public static int getDeviceType(BluetoothDevice device) {
        return ((Integer)ReflectionHelper.invokeMethod(getTypeMethod, device)).intValue();
    }

    public static Object connectGatt(BluetoothDevice device, Context context, boolean autoConnect, Object callback) {
        // autoConnect is ignored; false is always passed.
        return ReflectionHelper.invokeMethod(connectGattMethod, device, -1, context, false, callback);
    }

    public static boolean hasConnectGatt() {
        init();
        boolean available;
        if (connectGattMethod != null) {
            available = true;
        } else {
            available = false;
        }
        return available;
    }

    public static boolean hasGetType() {
        init();
        boolean available;
        if (getTypeMethod != null) {
            available = true;
        } else {
            available = false;
        }
        return available;
    }

    private static void init() {
        if (!initialized) {
            // Both lookups are skipped on SDKs below 18 and the methods stay null.
            getTypeMethod = ReflectionHelper.findMethodForVersion(BluetoothDevice.class, "getType", 18);
            Class deviceClass = BluetoothDevice.class;
            Class contextClass = Context.class;
            Class autoConnectClass = Boolean.TYPE;
            connectGattMethod = ReflectionHelper.findMethodSince(deviceClass, "connectGatt", new Class[]{contextClass, autoConnectClass, ReflectionHelper.loadClass("android.bluetooth.BluetoothGattCallback")}, 18);
            initialized = true;
        }
    }
}
