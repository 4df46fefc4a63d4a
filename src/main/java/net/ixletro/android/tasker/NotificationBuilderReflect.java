/*
 * Calls optional Notification.Builder methods by reflection: build or getNotification to produce
 * the Notification, plus setPriority, setCategory and addAction. initMethods looks all five up
 * once into static fields. buildNotification and the three availability checks run it themselves,
 * but setPriority, setCategory and addAction read their fields directly, so a caller must check
 * availability before using them.
 */
package net.ixletro.android.tasker;

import android.app.Notification;
import android.app.PendingIntent;

import android.os.Build;
import java.lang.reflect.Method;

public final class NotificationBuilderReflect {
    private static boolean initialized = false;
    private static Method buildMethod = null;
    private static Method getNotificationMethod = null;
    private static Method setPriorityMethod = null;
    private static Method setCategoryMethod = null;
    private static Method addActionMethod = null;

    private static void initMethods() {
        if (!initialized) {
            buildMethod = ReflectionHelper.findMethodAnyVersion(Notification.Builder.class,
                    "build");
            setPriorityMethod = ReflectionHelper.findMethodOrNull(Notification.Builder.class, "setPriority", new Class[]{Integer.TYPE});
            // Unlike the others, setCategory is looked up with findMethodSince, using the
            // KITKAT_WATCH level, SDK 20, as its lower bound.
            setCategoryMethod = ReflectionHelper.findMethodSince(Notification.Builder.class, "setCategory", new Class[]{String.class}, Build.VERSION_CODES.KITKAT_WATCH);
            getNotificationMethod = ReflectionHelper.findMethodAnyVersion(Notification.Builder.class, "getNotification");
            addActionMethod = ReflectionHelper.findMethodOrNull(Notification.Builder.class, "addAction", new Class[]{Integer.TYPE, CharSequence.class, PendingIntent.class});
            initialized = true;
        }
    }

    public static Notification.Builder setPriority(Notification.Builder builder,
                                                   int priority) {
        // Returns whatever Notification.Builder the reflected call hands back, cast, letting
        // callers keep chaining.
        return (Notification.Builder) ReflectionHelper.invokeMethod(setPriorityMethod, builder, -1, Integer.valueOf(priority));
    }

    public static Notification.Builder setCategory(Notification.Builder builder,
                                                   String category) {
        // The category string is passed unchanged; this needs isSetCategoryAvailable to have run.
        return (Notification.Builder) ReflectionHelper.invokeMethod(setCategoryMethod, builder, -1, category);
    }

    public static Notification buildNotification(Notification.Builder builder) {
        initMethods();
        // prefer build(), fall back to getNotification()
        boolean haveBuild = buildMethod != null;
        if (haveBuild) {
            return (Notification) ReflectionHelper.invokeMethod(buildMethod, builder);
        }
        return (Notification) ReflectionHelper.invokeMethod(getNotificationMethod, builder);
    }

    public static void addAction(Notification.Builder builder, int iconId, CharSequence contentDescription, PendingIntent pendingIntent) {
        // Passes icon id, description and intent in that order to match the int, CharSequence,
        // PendingIntent signature looked up in initMethods.
        ReflectionHelper.invokeMethod(addActionMethod, builder, -1, Integer.valueOf(iconId), contentDescription, pendingIntent);
    }

    public static boolean isSetPriorityAvailable() {
        initMethods();
        return setPriorityMethod != null;
    }

    public static boolean isSetCategoryAvailable() {
        initMethods();
        return setCategoryMethod != null;
    }

    public static boolean isAddActionAvailable() {
        initMethods();
        return addActionMethod != null;
    }
}
