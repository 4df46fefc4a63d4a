package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.TextView;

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
        // A reference to a colour resource is read through Resources. An inline colour value is
        // already in data.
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

    /** The style id of the context's theme: the activity's own, else the app's. */
    public static int getThemeResId(Context ctx) {
        if (ctx instanceof Activity) {
            try {
                // When the activity is not found, the app theme below is used.
                return ctx.getPackageManager().getActivityInfo(((Activity) ctx).getComponentName(), 0).getThemeResource();
            } catch (PackageManager.NameNotFoundException e) {
                AppLog.warn("ThemeColors", "getThemeResId: " + e.getMessage());
            }
        }
        return ctx.getApplicationInfo().theme;
    }

    public static boolean isLightTheme(Context ctx) {
        TypedValue tv = new TypedValue();
        // A theme without isLightTheme counts as dark.
        return ctx.getTheme().resolveAttribute(android.R.attr.isLightTheme, tv, true) && tv.data != 0;
    }

    public static boolean isDarkTheme(Context ctx) {
        return !isLightTheme(ctx);
    }

    public static int dp(int dp) {
        // Uses the system density, not the context's: 8 dp at density 2.75 gives 22 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** Colour of a variable's name in lists. */
    public static int getNameColor(Context ctx) {
        return getTextColour(ctx);
    }

    /** Colour of a variable's value in lists. */
    public static int getValueColor(Context ctx) {
        return getSecondaryTextColour(ctx);
    }

    /** Styles a list entry's main text; the prefs hold no text setting of their own here. */
    public static void applyTheme(SharedPreferences prefs, TextView tv) {
        tv.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /** The drawable of the resource; with mutate, one whose state is not shared. */
    public static Drawable getIcon(Context ctx, int res, boolean mutate) {
        // Without mutate, changes to the drawable show in every drawable of the same resource.
        Drawable d = ctx.getDrawable(res);
        return mutate ? d.mutate() : d;
    }

    /** The drawable that the context's theme gives the attribute, null when it gives none. */
    public static Drawable getDrawable(Context ctx, int attr) {
        int id = getAttrResId(ctx, attr);
        // 0 means the theme gives nothing, so no lookup is made.
        return id == 0 ? null : ctx.getDrawable(id);
    }

    public static int getTextColour(Context ctx) {
        return resolveColor(ctx, android.R.attr.textColorPrimary);
    }

    public static int getSecondaryTextColour(Context ctx) {
        return resolveColor(ctx, android.R.attr.textColorSecondary);
    }

    /** The width of a list row's drag margin. */
    public static int getMarginSize(Context ctx) {
        return ctx.getResources().getDimensionPixelSize(R.dimen.drag_margin);
    }
}
