/*
 * Reaches BluetoothAdapter's default adapter and its LE scan start and stop methods by reflection.
 * init caches the lookups once and runs only from the has-methods, so hasLeScan or
 * hasGetDefaultAdapter must be called before the matching action methods. LE scanning counts as
 * present only when both start and stop resolved.
 */
package net.ixletro.android.tasker;

import android.bluetooth.BluetoothAdapter;

import android.os.Build;
import java.lang.reflect.Method;

public final class BluetoothHelper {

    private static Method getDefaultAdapterMethod = null;
    private static boolean initialized = false;
    private static Method startLeScanMethod = null;
    private static Method stopLeScanMethod = null;

    public static boolean hasLeScan() {
        init();
        return startLeScanMethod != null && stopLeScanMethod != null;
    }

    public static boolean startLeScan(BluetoothAdapter adapter, Object callback) {
        // Return code 0 turns a missing method or failed call into false.
        return ((Boolean)ReflectionHelper.invokeMethod(startLeScanMethod, adapter, 0, callback)).booleanValue();
    }

    public static void stopLeScan(BluetoothAdapter adapter, Object callback) {
        ReflectionHelper.invokeMethod(stopLeScanMethod, adapter, -1, callback);
    }

    public static boolean hasGetDefaultAdapter() {
        init();
        return getDefaultAdapterMethod != null;
    }

    public static BluetoothAdapter getDefaultAdapter() {
        // getDefaultAdapter is static, so Method.invoke ignores the target; the class object only
        // fills that slot.
        return (BluetoothAdapter)ReflectionHelper.invokeMethod(getDefaultAdapterMethod, BluetoothAdapter.class);
    }

    private static void init() {
        if (!initialized) {
            getDefaultAdapterMethod = ReflectionHelper.findMethodAnyVersion(BluetoothAdapter.class, "getDefaultAdapter");
            // The callback interface is only loaded on level 18 or later; below that both scan
            // methods stay null and hasLeScan reports false.
            if (AppPrefs.sdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Class callbackClass = ReflectionHelper.loadClass("android.bluetooth.BluetoothAdapter$LeScanCallback");
                startLeScanMethod = ReflectionHelper.findMethodOrNull(BluetoothAdapter.class, "startLeScan", new Class[]{callbackClass});
                stopLeScanMethod = ReflectionHelper.findMethodOrNull(BluetoothAdapter.class, "stopLeScan", new Class[]{callbackClass});
            }
            initialized = true;
        }
    }
}
