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
}
