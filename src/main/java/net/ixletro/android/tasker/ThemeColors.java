package net.ixletro.android.tasker;

import android.content.Context;
import android.util.TypedValue;

/**
 * Colours and resources named by the app theme's attributes.
 */
public final class ThemeColors {

    private ThemeColors() {
    }

    /** The colour that the context's theme gives the attribute, 0 when it gives none. */
    public static int resolveColor(Context ctx, int attr) {
        TypedValue tv = new TypedValue();
        if (!ctx.getTheme().resolveAttribute(attr, tv, true)) {
            AppLog.warn("ThemeColors", "resolveColor: no value for attr " + attr);
            return 0;
        }
        if (tv.resourceId != 0 && tv.type < TypedValue.TYPE_FIRST_COLOR_INT)
            return ctx.getResources().getColor(tv.resourceId, ctx.getTheme());
        return tv.data;
    }

    /** The resource that the context's theme gives the attribute, 0 when it gives none. */
    public static int getAttrResId(Context ctx, int attr) {
        TypedValue tv = new TypedValue();
        if (!ctx.getTheme().resolveAttribute(attr, tv, true)) {
            AppLog.warn("ThemeColors", "getAttrResId: no value for attr " + attr);
            return 0;
        }
        return tv.resourceId;
    }
}
