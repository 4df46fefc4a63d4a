package net.ixletro.android.tasker;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;

/**
 * The home screen, opened by the launcher once its frame is laid out.
 */
public class Main extends MyActivity {

    /**
     * Applies the app's action bar setup to the activity and returns the bar; a non-null
     * title replaces the activity's own.
     */
    public static ActionBar setupActionBar(Activity a, CharSequence title) {
        ActionBar ab = a.getActionBar();
        if (ab != null) {
            ab.setDisplayShowHomeEnabled(true);
            if (title != null)
                ab.setTitle(title);
        }
        return ab;
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setupActionBar(this, null);
    }
}
