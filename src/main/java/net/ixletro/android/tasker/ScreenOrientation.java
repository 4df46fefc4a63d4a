package net.ixletro.android.tasker;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

/**
 * Maps a scene's orientation (a Configuration orientation) to the activity's requested one.
 */
public final class ScreenOrientation {

    private ScreenOrientation() {
    }

    public static int orientationFor(int orientation) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT)
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        // Any other value, such as ORIENTATION_UNDEFINED, leaves the orientation to the system.
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }
}
