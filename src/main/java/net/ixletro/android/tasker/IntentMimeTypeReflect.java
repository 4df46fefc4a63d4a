/*
 * Calls Intent.normalizeMimeType statically by reflection; isNormalizeMimeTypeAvailable performs
 * the single lookup and must run before normalizeMimeType, which does not look the method up
 * itself.
 */
package net.ixletro.android.tasker;

import android.content.Intent;

import java.lang.reflect.Method;

public final class IntentMimeTypeReflect {
    private static Method normalizeMimeTypeMethod = null;
    private static boolean initialized = false;

    public static String normalizeMimeType(String type) {
        return (String) ReflectionHelper.invokeMethod(normalizeMimeTypeMethod, Intent.class, 2, type);
    }

    public static boolean isNormalizeMimeTypeAvailable() {
        if (!initialized) {
            normalizeMimeTypeMethod = ReflectionHelper.findMethodOrNull(Intent.class, "normalizeMimeType", new Class[]{String.class});
            initialized = true;
        }
        return normalizeMimeTypeMethod != null;
    }
}
