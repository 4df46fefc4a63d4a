/*
 * Calls optional WebSettings setters by reflection: app cache size, plugin state, database path
 * and the two file-URL access flags. initMethods looks them up once, each gated by SDK level, and
 * is run only by the four settable checks. The setters read their fields directly, so the matching
 * check must be called first.
 */
package net.ixletro.android.tasker;

import android.os.Build;
import android.webkit.WebSettings;

import java.lang.reflect.Method;

public final class WebSettingsReflect {
    private static Method setAppCacheMaxSizeMethod = null;
    private static Method setDatabasePathMethod = null;
    private static Method setFileAccessMethod = null;
    private static boolean initialized = false;
    private static Method setPluginStateMethod = null;
    private static Method setUniversalAccessMethod = null;

    public static void setAppCacheMaxSize(WebSettings settings,
                                          long maxSizeInBytes) {
        // always 50 MB
        ReflectionHelper.invokeMethod(setAppCacheMaxSizeMethod, settings, -1, Long.valueOf(52428800L));
    }

    public static void setPluginState(WebSettings settings, WebSettings.PluginState state) {
        ReflectionHelper.invokeMethod(setPluginStateMethod, settings, -1, state);
    }

    /**
     * The path is passed unchanged; its setter exists only when looked up below SDK 19.
     */
    public static void setDatabasePath(WebSettings settings, String path) {
        ReflectionHelper.invokeMethod(setDatabasePathMethod, settings, -1, path);
    }

    private static void initMethods() {
        if (!initialized) {
            // App cache size and plugin state are looked up only on SDK 18 and later, so on SDK 17
            // both checks report false.
            if (AppPrefs.sdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                setAppCacheMaxSizeMethod = ReflectionHelper.findMethodOrNull(WebSettings.class, "setAppCacheMaxSize", new Class[]{Long.TYPE});
                // The plugin state setter is matched by the WebSettings.PluginState enum type as
                // its parameter.
                setPluginStateMethod = ReflectionHelper.findMethodOrNull(WebSettings.class, "setPluginState", new Class[]{WebSettings.PluginState.class});
            }
            // setDatabasePath is looked up below SDK 19 only.
            if (AppPrefs.sdkVersion() < Build.VERSION_CODES.KITKAT) {
                setDatabasePathMethod = ReflectionHelper.findMethodOrNull(WebSettings.class, "setDatabasePath", new Class[]{String.class});
            }
            // Both file-access setters are looked up from SDK 16 on.
            if (AppPrefs.sdkVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                setUniversalAccessMethod = ReflectionHelper.findMethodOrNull(WebSettings.class, "setAllowUniversalAccessFromFileURLs", new Class[]{Boolean.TYPE});
                setFileAccessMethod = ReflectionHelper.findMethodOrNull(WebSettings.class, "setAllowFileAccessFromFileURLs", new Class[]{Boolean.TYPE});
            }
            initialized = true;
        }
    }

    public static void setFileAccessAllowed(WebSettings settings, boolean allowed) {
        // Both flags receive the same value, file access first and universal access second.
        ReflectionHelper.invokeMethod(setFileAccessMethod, settings, -1, Boolean.valueOf(allowed));
        ReflectionHelper.invokeMethod(setUniversalAccessMethod, settings, -1, Boolean.valueOf(allowed));
    }

    public static boolean isDatabasePathSettable() {
        initMethods();
        return setDatabasePathMethod != null;
    }

    public static boolean isFileAccessSettable() {
        initMethods();
        // Both setters must be present, so with only one found the answer is false; this matches
        // setFileAccessAllowed, which calls both.
        return (setFileAccessMethod == null || setUniversalAccessMethod == null) ? false : true;
    }

    public static boolean isAppCacheSizeSettable() {
        initMethods();
        return setAppCacheMaxSizeMethod != null;
    }

    public static boolean isPluginStateSettable() {
        initMethods();
        return setPluginStateMethod != null;
    }
}
