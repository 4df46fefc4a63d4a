package net.ixletro.android.tasker;

/**
 * Facts about action codes.
 */
public final class ActionCodes {

    private ActionCodes() {
    }

    /** Whether the device can run the action; every action of the project runs on the SDK levels the app supports. */
    public static boolean isSupported(int code) {
        return true;
    }

    /** Action 101's mode values by stored index (Camera.Parameters values). */
    public static final String[] FOCUS_MODE_VALUES = {
        "auto", "infinity", "macro", "fixed", "edof", "continuous-video", "continuous-picture"
    };
    public static final String[] FLASH_MODE_VALUES = {
        "off", "auto", "on", "red-eye", "torch"
    };
    public static final String[] SCENE_MODE_VALUES = {
        "auto", "action", "portrait", "landscape", "night", "night-portrait", "theatre", "beach",
        "snow", "sunset", "steadyphoto", "fireworks", "sports", "party", "candlelight", "barcode", "hdr"
    };
    public static final String[] WHITE_BALANCE_VALUES = {
        "auto", "incandescent", "fluorescent", "warm-fluorescent", "daylight", "cloudy-daylight",
        "twilight", "shade"
    };
}
