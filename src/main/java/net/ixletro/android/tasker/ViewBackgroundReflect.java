/*
 * Sets a View's background by reflection, looking up setBackground and setBackgroundDrawable once
 * on the first call; both take a single Drawable, passed unchanged.
 */
package net.ixletro.android.tasker;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.reflect.Method;

public final class ViewBackgroundReflect {
    private static Method setBackgroundMethod = null;
    private static Method setBackgroundDrawableMethod = null;
    private static boolean initialized = false;

    public static void setViewBackground(View v, Drawable d) {
        if (!initialized) {
            setBackgroundMethod = ReflectionHelper.findMethodOrNull(View.class, "setBackground", new Class[]{Drawable.class});
            setBackgroundDrawableMethod = ReflectionHelper.findMethodOrNull(View.class, "setBackgroundDrawable", new Class[]{Drawable.class});
            initialized = true;
        }
        // setBackground is used whenever it was found; setBackgroundDrawable is used only when it
        // was not.
        if (setBackgroundMethod != null) {
            ReflectionHelper.invokeMethod(setBackgroundMethod, v, -1, d);
        } else {
            ReflectionHelper.invokeMethod(setBackgroundDrawableMethod, v, -1, d);
        }
    }
}
