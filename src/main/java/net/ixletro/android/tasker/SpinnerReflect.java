/*
 * Calls Spinner's setDropDownWidth and setPopupBackgroundDrawable by reflection. initMethods looks
 * both up once and is run only by the two availability checks, so one of them must be called
 * before either setter, since the setters read the fields directly.
 */
package net.ixletro.android.tasker;

import android.graphics.drawable.Drawable;
import android.widget.Spinner;

import java.lang.reflect.Method;

public final class SpinnerReflect {
    private static Method dropDownWidthMethod = null;
    private static Method popupBackgroundMethod = null;
    private static boolean initialized = false;

    public static void setDropDownWidth(Spinner spinner, int pixels) {
        ReflectionHelper.invokeMethod(dropDownWidthMethod, spinner, -1, Integer.valueOf(-1));
    }

    public static void setPopupBackground(Spinner spinner, Drawable d) {
        // Hands the Drawable through unchanged as the single argument.
        ReflectionHelper.invokeMethod(popupBackgroundMethod, spinner, -1, d);
    }

    private static void initMethods() {
        if (!initialized) {
            // The lookups use exact parameter types: an int for the width setter and a Drawable
            // for the background setter.
            dropDownWidthMethod = ReflectionHelper.findMethodOrNull(Spinner.class, "setDropDownWidth", new Class[]{Integer.TYPE});
            popupBackgroundMethod = ReflectionHelper.findMethodOrNull(Spinner.class, "setPopupBackgroundDrawable", new Class[]{Drawable.class});
            initialized = true;
        }
    }

    public static boolean isPopupBackgroundAvailable() {
        initMethods();
        return popupBackgroundMethod != null;
    }

    public static boolean isDropDownWidthAvailable() {
        initMethods();
        return dropDownWidthMethod != null;
    }
}
