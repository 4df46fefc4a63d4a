package net.ixletro.android.tasker;

/**
 * Image file formats; the names are those of Bitmap.CompressFormat.
 */
public enum ImageFormat {
    PNG,
    JPEG,
    WEBP
}
