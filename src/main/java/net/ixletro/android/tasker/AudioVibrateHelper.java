/*
 * Reads and writes the AudioManager vibrate setting through methods looked up by reflection, so
 * callers can test for them before use. The lookups happen once, in init, and only the two
 * has-methods trigger it. The getter and setter use whatever init cached, so one of the
 * has-methods must run before them.
 */
package net.ixletro.android.tasker;

import android.media.AudioManager;

import java.lang.reflect.Method;

public final class AudioVibrateHelper {

    private static Method getVibrateSettingMethod = null;
    private static boolean initialized = false;
    private static Method setVibrateSettingMethod = null;

    public static int getVibrateSetting(AudioManager manager, int vibrateType) {
        // If the cached method is missing or the call fails, return code 1 makes invokeAux hand
        // back 0 instead of null.
        return ((Integer)ReflectionHelper.invokeMethod(getVibrateSettingMethod, manager, 1, vibrateType)).intValue();
    }

    public static void setVibrateSetting(AudioManager manager, int vibrateType, int vibrateSetting) {
        ReflectionHelper.invokeMethod(setVibrateSettingMethod, manager, -1, vibrateType, vibrateSetting);
    }

    public static boolean hasGetVibrateSetting() {
        init();
        return getVibrateSettingMethod != null;
    }

    public static boolean hasSetVibrateSetting() {
        init();
        return setVibrateSettingMethod != null;
    }

    private static void init() {
        if (!initialized) {
            getVibrateSettingMethod = ReflectionHelper.findMethodOrNull(AudioManager.class, "getVibrateSetting", new Class[]{Integer.TYPE});
            setVibrateSettingMethod = ReflectionHelper.findMethodOrNull(AudioManager.class, "setVibrateSetting", new Class[]{Integer.TYPE, Integer.TYPE});
            initialized = true;
        }
    }
}
