package net.ixletro.android.tasker;

import android.os.Build;

/**
 * The android.os.UserHandle class, loaded by name because it exists only from SDK 17.
 */
public final class UserHandleType {
    private static boolean initialized = false;
    private static Class userHandleClass = null;

    public static boolean isAvailable() {
        return getUserHandleClass() != null;
    }

    /**
     * Looked up once; null below SDK 17 or when the class cannot be loaded.
     */
    public static Class getUserHandleClass() {
        // Unsynchronized: concurrent first calls may each load the class, with the same result.
        if (!initialized) {
            // JELLY_BEAN_MR1 is SDK 17.
            if (AppPrefs.sdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                userHandleClass = ReflectionHelper.loadClass("android.os.UserHandle");
            }
            initialized = true;
        }
        return userHandleClass;
    }
}
