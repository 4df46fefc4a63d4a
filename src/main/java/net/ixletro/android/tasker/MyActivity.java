package net.ixletro.android.tasker;

import android.app.Activity;

/**
 * Base class of the app's activities.
 */
public class MyActivity extends Activity {

    /** Turns scrolling of sv on or off. */
    public static void setScrollEnabled(MyScrollView sv, boolean enabled) {
        sv.setEnabled(enabled);
        sv.setVerticalScrollBarEnabled(enabled);
    }
}
