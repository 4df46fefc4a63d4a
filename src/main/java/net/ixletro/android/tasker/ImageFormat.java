package net.ixletro.android.tasker;

/**
 * Formats a bitmap is saved in; the names are Bitmap.CompressFormat's.
 */
public enum ImageFormat {
    /**
     * Keep each name the same as its Bitmap.CompressFormat constant.
     */
    PNG, JPEG, WEBP
}
