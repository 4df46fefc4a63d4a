/*
 * Wraps BluetoothDevice.getType and connectGatt behind reflection. init resolves both once, each
 * gated on level 18 (JELLY_BEAN_MR2), and only the has-methods call it. Callers therefore check
 * hasGetType or hasConnectGatt before calling getDeviceType or connectGatt.
 */
package net.ixletro.android.tasker;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import android.os.Build;
import java.lang.reflect.Method;

public final class BluetoothDeviceHelper {

    private static Method connectGattMethod = null;
    private static Method getTypeMethod = null;
    private static boolean initialized = false;

    public static int getDeviceType(BluetoothDevice device) {
        return ((Integer)ReflectionHelper.invokeMethod(getTypeMethod, device)).intValue();
    }

    public static Object connectGatt(BluetoothDevice device, Context context, boolean autoConnect, Object callback) {
        return ReflectionHelper.invokeMethod(connectGattMethod, device, -1, context, false, callback);
    }

    public static boolean hasConnectGatt() {
        init();
        return connectGattMethod != null;
    }

    public static boolean hasGetType() {
        init();
        return getTypeMethod != null;
    }

    private static void init() {
        if (!initialized) {
            // On levels below 18, findMethodForVersion and findMethodSince skip the lookup and
            // leave both fields null, so both has-methods report false.
            getTypeMethod = ReflectionHelper.findMethodForVersion(BluetoothDevice.class, "getType", 18);
            connectGattMethod = ReflectionHelper.findMethodSince(BluetoothDevice.class, "connectGatt", new Class[]{Context.class, Boolean.TYPE, ReflectionHelper.loadClass("android.bluetooth.BluetoothGattCallback")}, Build.VERSION_CODES.JELLY_BEAN_MR2);
            initialized = true;
        }
    }
}
