package net.ixletro.android.tasker;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Small thread and text field utilities.
 */
public final class AppUtil {

    private AppUtil() {
    }

    /** Gives this thread a Looper if it has none, for services that need one. */
    public static void prepareLooper() {
        // Looper.prepare throws on a thread that already has a Looper, hence the check.
        if (Looper.myLooper() == null)
            Looper.prepare();
    }

    public static String getText(TextView tv) {
        return tv.getText().toString();
    }

    /** Replaces the field's text and puts the cursor at its end. */
    public static void setText(EditText et, String text) {
        et.setText(text);
        // length() is the end, so the cursor sits after the last character.
        et.setSelection(et.length());
    }

    /** The extension of a file name, with its dot when withDot, or "" when it has none. */
    public static String getFileExtension(String name, boolean withDot) {
        // Example: "a.tar.gz" gives "gz", or ".gz" with withDot. A name ending in a dot gives ""
        // or ".".
        int dot = name.lastIndexOf('.');
        return dot == -1 ? "" : name.substring(withDot ? dot : dot + 1);
    }

    /** Writes the bytes to the file; false, logged, when it cannot be written. */
    public static boolean writeBytes(byte[] bytes, java.io.File file) {
        try {
            java.io.FileOutputStream out = new java.io.FileOutputStream(file);
            // The stream is closed even when the write fails, and a failed close counts as
            // failure.
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            return true;
        } catch (java.io.IOException e) {
            AppLog.warn("AppUtil", "writeBytes: " + file + ": " + e);
            return false;
        }
    }
}
