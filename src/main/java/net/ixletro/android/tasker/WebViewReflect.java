/*
 * Calls optional WebView methods by reflection: findAllAsync, findAll, freeMemory and
 * setWebContentsDebuggingEnabled. initMethods looks them up once and is run only by the three
 * availability checks. The invoke methods read their fields directly, so a check must have run
 * first, and findAll has no check of its own, so it depends on one of the others having run.
 */
package net.ixletro.android.tasker;

import android.os.Build;
import android.webkit.WebView;

import java.lang.reflect.Method;

public final class WebViewReflect {
    private static Method findAllMethod = null;
    private static Method findAllAsyncMethod = null;
    private static Method freeMemoryMethod = null;
    private static boolean initialized = false;
    public static Method webContentsDebuggingMethod = null;

    public static void freeMemory(WebView wv) {
        ReflectionHelper.invokeMethod(freeMemoryMethod, wv);
    }

    public static void findAllAsync(WebView wv, String toFind) {
        ReflectionHelper.invokeMethod(findAllAsyncMethod, wv, -1, toFind);
    }

    public static void setWebContentsDebuggingEnabled(WebView wv, boolean enabled) {
        ReflectionHelper.invokeMethod(webContentsDebuggingMethod, wv, -1, Boolean.valueOf(enabled));
    }

    public static boolean isWebContentsDebuggingAvailable() {
        initMethods();
        return webContentsDebuggingMethod != null;
    }

    public static void findAll(WebView wv, String toFind) {
        ReflectionHelper.invokeMethod(findAllMethod, wv, -1, toFind);
    }

    public static boolean isFreeMemoryAvailable() {
        initMethods();
        return freeMemoryMethod != null;
    }

    public static boolean isFindAllAsyncAvailable() {
        initMethods();
        return findAllAsyncMethod != null;
    }

    private static void initMethods() {
        if (!initialized) {
            findAllAsyncMethod = ReflectionHelper.findMethodOrNull(WebView.class, "findAllAsync", new Class[]{String.class});
            findAllMethod = ReflectionHelper.findMethodOrNull(WebView.class, "findAll", new Class[]{String.class});
            // freeMemory is looked up only below SDK 19 and web contents debugging only from SDK
            // 19, so at most one of them is ever found. On SDK 18 the debugging field stays null,
            // and on SDK 19 the freeMemory field does.
            if (AppPrefs.sdkVersion() < Build.VERSION_CODES.KITKAT) {
                freeMemoryMethod = ReflectionHelper.findMethodAnyVersion(WebView.class, "freeMemory");
            }
            if (AppPrefs.sdkVersion() >= Build.VERSION_CODES.KITKAT) {
                webContentsDebuggingMethod = ReflectionHelper.findMethodOrNull(WebView.class, "setWebContentsDebuggingEnabled", new Class[]{Boolean.TYPE});
            }
            initialized = true;
        }
    }
}
