/*
 * Locates the BluetoothManager service and its adapter through reflection. On its first call,
 * isAvailable loads the manager class and caches getAdapter along with a getConnectionState
 * lookup. It reports true only when getAdapter resolved. getAdapter relies on that cache, so
 * isAvailable must run first. getBluetoothManager fetches the service object through
 * ServiceLocator under the "bluetooth" name.
 */
package net.ixletro.android.tasker;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.lang.reflect.Method;

public final class BluetoothManagerHelper {

    private static Method getAdapterMethod = null;
    private static Method getConnectionStateMethod = null;
    private static Class managerClass = null;
    private static boolean initialized = false;

    public static BluetoothAdapter getAdapter(Object manager) {
        return (BluetoothAdapter)ReflectionHelper.invokeMethod(getAdapterMethod, manager);
    }

    public static Object getBluetoothManager(Context context) {
        return ServiceLocator.getService(context, "bluetooth", "Mirror", "getManager/bt");
    }

    public static boolean isAvailable() {
        if (!initialized) {
            managerClass = ReflectionHelper.loadClass("android.bluetooth.BluetoothManager");
            if (managerClass != null) {
                getAdapterMethod = ReflectionHelper.findMethodAnyVersion(managerClass, "getAdapter");
                getConnectionStateMethod = ReflectionHelper.findMethodOrNull(managerClass, "getConnectionState", new Class[]{BluetoothDevice.class, Integer.TYPE});
            }
            initialized = true;
        }
        return getAdapterMethod != null;
    }
}
