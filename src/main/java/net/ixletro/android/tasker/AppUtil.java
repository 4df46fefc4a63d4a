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
        if (Looper.myLooper() == null)
            Looper.prepare();
    }

    public static String getText(TextView tv) {
        return tv.getText().toString();
    }

    /** Replaces the field's text and puts the cursor at its end. */
    public static void setText(EditText et, String text) {
        et.setText(text);
        et.setSelection(et.length());
    }

    /** The name's extension after the last dot ("" when none), lower case when lower. */
    public static String getFileExtension(String name, boolean lower) {
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot + 1);
        return lower ? ext.toLowerCase() : ext;
    }

    /** Writes the bytes to the file; false, logged, when it cannot. */
    public static boolean writeBytes(byte[] bytes, java.io.File file) {
        java.io.FileOutputStream out = null;
        try {
            out = new java.io.FileOutputStream(file);
            out.write(bytes);
            return true;
        } catch (java.io.IOException e) {
            AppLog.error("AppUtil", "writeBytes: " + file, e);
            return false;
        } finally {
            AppPrefs.closeQuietly(out);
        }
    }
}
