/*
 * Expands or collapses the status bar by calling methods on the status bar service object through
 * reflection. initMethods looks the methods up once on the service's runtime class.
 * setStatusBarExpanded then uses whichever complete pair was found, trying expand and collapse
 * first and otherwise expandNotificationsPanel and collapsePanels.
 */
package net.ixletro.android.tasker;

import android.content.Context;

import java.lang.reflect.Method;

public final class StatusBarReflect {
    private static Method expandMethod = null;
    private static Method collapseMethod = null;
    private static Method expandPanelMethod = null;
    private static Method collapsePanelsMethod = null;
    private static boolean initialized = false;

    public static void setStatusBarExpanded(Context ctx, boolean expanded) {
        initMethods(ctx);
        Object statusBar = getStatusBarService(ctx);
        // The pairs are tried in order and only a complete pair counts. If expand is found but
        // collapse is not, the panel pair is used, and if neither pair is complete the call does
        // nothing.
        if (hasExpandCollapseMethods()) {
            Method method;
            if (expanded) {
                method = expandMethod;
            } else {
                method = collapseMethod;
            }
            ReflectionHelper.invokeMethod(method, statusBar);
        } else if (hasPanelFallbackMethods()) {
            Method panelMethod;
            if (expanded) {
                panelMethod = expandPanelMethod;
            } else {
                panelMethod = collapsePanelsMethod;
            }
            ReflectionHelper.invokeMethod(panelMethod, statusBar);
        }
    }

    private static boolean hasPanelFallbackMethods() {
        return expandPanelMethod != null && collapsePanelsMethod != null;
    }

    public static boolean isStatusBarAvailable(Context ctx) {
        initMethods(ctx);
        return hasExpandCollapseMethods() || hasPanelFallbackMethods();
    }

    private static boolean hasExpandCollapseMethods() {
        return expandMethod != null && collapseMethod != null;
    }

    private static void initMethods(Context ctx) {
        if (!initialized) {
            // The service is fetched here only to learn its class. If it is null, no method is
            // looked up and the flag is still set, so availability stays false for the process.
            Object statusBar = getStatusBarService(ctx);
            if (statusBar != null) {
                expandMethod = ReflectionHelper.findMethodAnyVersion(statusBar.getClass(), "expand");
                collapseMethod = ReflectionHelper.findMethodAnyVersion(statusBar.getClass(), "collapse");
                // The panel methods are searched only when the first pair is incomplete, so with
                // expand and collapse both present the panel fields remain null.
                if (!hasExpandCollapseMethods()) {
                    expandPanelMethod = ReflectionHelper.findMethodAnyVersion(statusBar.getClass(), "expandNotificationsPanel");
                    collapsePanelsMethod = ReflectionHelper.findMethodAnyVersion(statusBar.getClass(), "collapsePanels");
                }
            }
            initialized = true;
        }
    }

    private static Object getStatusBarService(Context ctx) {
        return ServiceLocator.getService(ctx, "statusbar", "Mirror", "getService/m");
    }
}
