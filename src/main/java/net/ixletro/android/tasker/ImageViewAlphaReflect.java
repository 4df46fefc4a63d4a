/*
 * Sets an ImageView's alpha reflectively, looking up setImageAlpha and the int setAlpha once on
 * the first call and then using the first of the two that was found.
 */
package net.ixletro.android.tasker;

import android.widget.ImageView;

import java.lang.reflect.Method;

public final class ImageViewAlphaReflect {
    private static Method alphaSetter = null;
    private static Method imageAlphaSetter = null;
    private static boolean initialized = false;

    public static void setViewAlpha(ImageView v, int alpha) {
        if (!initialized) {
            imageAlphaSetter = ReflectionHelper.findMethodOrNull(ImageView.class, "setImageAlpha", new Class[]{Integer.TYPE});
            alphaSetter = ReflectionHelper.findMethodOrNull(ImageView.class, "setAlpha", new Class[]{Integer.TYPE});
            initialized = true;
        }
        // setImageAlpha wins when both exist; setAlpha(int) is only the fallback.
        if (imageAlphaSetter != null) {
            ReflectionHelper.invokeMethod(imageAlphaSetter, v, -1, Integer.valueOf(alpha));
        } else {
            ReflectionHelper.invokeMethod(alphaSetter, v, -1, Integer.valueOf(alpha));
        }
    }
}
