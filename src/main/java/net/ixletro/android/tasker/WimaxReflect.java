/*
 * Reads and sets WiMAX state through a manager object obtained from ServiceLocator and through
 * methods found on its runtime class by reflection. initWimaxManager, run first by every public
 * method, tries the service name "wimax" and then "WiMax", and caches the manager and both
 * methods. The Context only matters on the first call.
 */
package net.ixletro.android.tasker;

import android.content.Context;

import java.lang.reflect.Method;

public final class WimaxReflect {
    private static boolean initialized = false;
    private static Method getWimaxStateMethod = null;
    private static Object wimaxManager = null;
    private static Method setWimaxEnabledMethod = null;

    public static void setWimaxEnabled(Context ctx, boolean enabled) {
        initWimaxManager(ctx);
        try {
            // Any exception from the call, including one caused by an absent method or manager, is
            // passed to logInvokeFailure rather than thrown.
            setWimaxEnabledMethod.invoke(wimaxManager, Boolean.valueOf(enabled));
        } catch (Exception e) {
            ReflectionHelper.logInvokeFailure(setWimaxEnabledMethod, e);
        }
    }

    public static boolean isWimaxAvailable(Context ctx) {
        initWimaxManager(ctx);
        return wimaxManager != null;
    }

    public static int getWimaxState(Context ctx) {
        // 99 is the value returned when the state cannot be read as an Integer.
        int wimaxState = 99;
        initWimaxManager(ctx);
        try {
            Object result = ReflectionHelper.invokeMethod(getWimaxStateMethod, wimaxManager, 1);
            // A result whose class is android.net.wimax.WimaxState is not converted: a warning is
            // logged and 99 is returned.
            if (result.getClass().getName().equals("android.net.wimax.WimaxState")) {
                AppLog.warn("Mirror", "got unknown enumeration for wimax state");
            } else {
                wimaxState = (Integer) result;
                AppLog.log("Mirror", "getWimaxState: " + wimaxState);
            }
        } catch (ClassCastException e) {
            AppLog.logException("Mirror", "getWimaxState: ", e);
        }
        return wimaxState;
    }

    private static void initWimaxManager(Context ctx) {
        if (!initialized) {
            try {
                // Failures of the first lookup are ignored; the second name is tried whenever the
                // manager is still null.
                wimaxManager = ServiceLocator.getService(ctx, "wimax", "Mirror", "init/wmax");
            } catch (Exception e) {
            }
            if (wimaxManager == null) {
                AppLog.log("Mirror", "wimax manager (old): unavailable");
                try {
                    wimaxManager = ServiceLocator.getService(ctx, "WiMax", "Mirror", "init/wmaxold");
                } catch (Exception ex) {
                    AppLog.logException("Mirror", "WimaxManager (new)", ex);
                }
                if (wimaxManager == null) {
                    AppLog.log("Mirror", "wimax manager (new): unavailable");
                }
            }
            if (wimaxManager != null) {
                getWimaxStateMethod = ReflectionHelper.findMethodAnyVersion(wimaxManager.getClass(), "getWimaxState");
                setWimaxEnabledMethod = ReflectionHelper.findMethodOrNull(wimaxManager.getClass(), "setWimaxEnabled", new Class[]{Boolean.TYPE});
            }
            // The flag is set even when no manager was found, so later calls never retry the
            // lookup and isWimaxAvailable stays false.
            initialized = true;
        }
    }
}
