/*
 * Reaches two TelephonyManager methods through reflection: one returning the internal ITelephony
 * interface, and getAllCellInfo. initMethods performs both lookups once. getTelephonyInterface and
 * the two availability checks run it, but getAllCellInfo does not, so isAllCellInfoAvailable must
 * be called before it.
 */
package net.ixletro.android.tasker;

import android.os.Build;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Telephony internals reached by reflection; getITelephony is hidden, so it is looked up with
 * findDeclaredMethod.
 */
public final class TelephonyReflect {
    private static Method getITelephonyMethod = null;
    private static Method getAllCellInfoMethod = null;
    private static boolean initialized = false;

    public static ITelephony getTelephonyInterface(TelephonyManager tm) {
        initMethods();
        return (ITelephony) ReflectionHelper.invokeMethod(getITelephonyMethod, tm);
    }

    public static List getAllCellInfo(TelephonyManager tm) {
        return (List) ReflectionHelper.invokeMethod(getAllCellInfoMethod, tm);
    }

    private static void initMethods() {
        if (!initialized) {
            getITelephonyMethod = ReflectionHelper.findDeclaredMethod(TelephonyManager.class, "getITelephony");
            // getAllCellInfo is looked up only on SDK 17 or later; on earlier versions its field
            // stays null while the ITelephony lookup still happens.
            if (AppPrefs.sdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                getAllCellInfoMethod = ReflectionHelper.findMethodAnyVersion(TelephonyManager.class, "getAllCellInfo");
            }
            initialized = true;
        }
    }

    public static boolean isITelephonyAvailable() {
        initMethods();
        return getITelephonyMethod != null;
    }

    public static boolean isAllCellInfoAvailable() {
        initMethods();
        return getAllCellInfoMethod != null;
    }
}
