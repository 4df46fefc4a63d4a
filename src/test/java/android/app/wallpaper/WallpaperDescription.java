package android.app.wallpaper;

/**
 * Test-only stand-in: an empty android.app.wallpaper.WallpaperDescription (an SDK 36 class that
 * android-all 15 lacks). Robolectric's ShadowWallpaperManager names it in its members, so without
 * it WallpaperManager cannot load at SDK 35. Nothing uses it.
 */
public final class WallpaperDescription {
}
