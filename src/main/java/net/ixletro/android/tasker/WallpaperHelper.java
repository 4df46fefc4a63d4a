/*
 * Static wrappers around the system WallpaperManager. They report the desired size with stored
 * fallbacks, set or clear the wallpaper, and save the current wallpaper drawable so
 * restoreWallpaper can later turn it back into a bitmap and set it. IOExceptions from the manager
 * are logged, not thrown.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.IOException;

public final class WallpaperHelper
{
    /**
     * Lives only in process memory. Each save overwrites it, with null when fetching the wallpaper
     * fails.
     */
    private static Drawable savedWallpaper = null;

    public static int getDesiredHeight(Context c)
    {
        android.app.WallpaperManager wm =
            android.app.WallpaperManager.getInstance(c);

        int height = wm.getDesiredMinimumHeight();
        // A zero from the manager counts as unknown, and AppPrefs supplies a fallback with 480 as
        // its default.
        if (height == 0)
            height = AppPrefs.getHeightOrDefault(c, 480);
        return height;
    }


    public static void setWallpaper(Context c, Bitmap b)
    {
        try {
            android.app.WallpaperManager.getInstance(c).setBitmap(b);
        } catch (IOException e) {
            AppLog.info("Wallpaper", "setDefault", e);
        }
    }

    public static int getDesiredWidth(Context c)
    {
        android.app.WallpaperManager wm =
            android.app.WallpaperManager.getInstance(c);

        int width = wm.getDesiredMinimumWidth();
        // As for height, a zero falls back to AppPrefs, here with 800 as the default.
        if (width == 0)
            width = AppPrefs.getWidthOrDefault(c, 800);
        return width;
    }

    public static Drawable getCurrentWallpaper(Context c)
    {
        Drawable wpd = null;
        try {
            // May return null, and a missing resource is caught, so callers must handle null.
            wpd = android.app.WallpaperManager.getInstance(c).getFastDrawable();
        } catch(android.content.res.Resources.NotFoundException rnfe) {
            AppLog.info("Wallpaper", "getCurrentWallpaper: rnfe: "+rnfe.toString());
        }

        if (wpd == null)
              AppLog.info("Wallpaper", "getCurrentWallpaper: no drawable");

        return wpd;
    }

    public static void saveCurrentWallpaper(Context c)
    {
        // A failed fetch stores null, so a later restoreWallpaper only warns.
        savedWallpaper = getCurrentWallpaper(c);
        if (savedWallpaper == null)
            AppLog.warn("Wallpaper", "failed to store current wallpaper");
    }

    public static void clearWallpaper(Context c)
    {
        try {
            android.app.WallpaperManager.getInstance(c).clear();
        } catch (IOException e) {
            AppLog.info("Wallpaper", "setDefault", e);
        }
    }

    public static void restoreWallpaper(Context c)
    {
        if (savedWallpaper == null)
            AppLog.warn("Wallpaper", "no wallpaper stored");
        else {
            // The saved drawable must first become a bitmap, because setWallpaper takes a bitmap;
            // a failed conversion leaves the wallpaper unchanged.
            Bitmap bitmap = BitmapUtil.drawableToBitmapAuto(savedWallpaper);
            if (bitmap == null)
                AppLog.warn("Wallpaper", "couldn't convert wallpaper to bitmap");
            else
                setWallpaper(c, bitmap);
        }
    }
}
