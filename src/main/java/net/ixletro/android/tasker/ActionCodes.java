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
    /**
     * The index is the stored value; reordering any of these arrays changes what saved actions
     * mean.
     */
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

    /** Specs of the action codes that the app's files name (camera action 101: see CameraProxy). */
    private static final ActionItemSpec[] SPECS = {
        new ActionItemSpec(30, 0, 0, null, 4, 1, 0, "text", 0),
        new ActionItemSpec(35, 0, 0, null, 4),
        new ActionItemSpec(37, 0, 0, null, 4),
        new ActionItemSpec(43, 0, 0, null, 4),
        new ActionItemSpec(101, 0, 0, null, 4, 0, 0, "facing", 0, 1, 0, "file", 0, 0, 0, "naming", 0,
                3, 0, "scan", 0, 3, 0, "discreet", 0, 1, 0, "resolution", 0, 0, 0, "scene", 0,
                0, 0, "whiteBalance", 0, 0, 0, "flash", 0, 0, 0, "focus", 0),
        new ActionItemSpec(135, 0, 0, null, 4, 0, 0, "code", 0),
        new ActionItemSpec(300, 0, 0, null, 4),
        new ActionItemSpec(643, 0, 0, null, 4, 0, 0, "code", 0, 2, 0, "app", 0),
        new ActionItemSpec(664, 0, 0, null, 4, 1, 0, "text", 0),
    };

    /** The spec of the code, null for a code without one. */
    public static ActionItemSpec getSpec(int code) {
        // Linear scan, first match wins, so each code may appear only once.
        for (ActionItemSpec s : SPECS)
            if (s.code == code)
                return s;
        return null;
    }

    /** The names of the codes that a code argument offers; no action argument here names its codes. */
    public static String[] getArgCodeNames(android.content.res.Resources res, int code, int arg, String filter) {
        return null;
    }

    /** Installed plugins' actions take codes from CodeUtil.PLUGIN_BASE on. */
    public static boolean isPluginCode(int code) {
        // Inclusive: PLUGIN_BASE itself is a plugin code.
        return code >= CodeUtil.PLUGIN_BASE;
    }

    /** Codes that open a block (35, 37) or split one (43); the task editor can collapse them. */
    public static boolean isBlockCode(int code) {
        return code == 35 || code == 37 || code == 43;
    }

    /** Codes that end the innermost open block. */
    public static boolean isBlockEnd(int code) {
        // 43 splits a block but never ends one.
        return code == 36 || code == 38;
    }

    /** Whether action 135 shows argument j for the code in its first argument: its one argument always shows. */
    public static boolean isArgShown(int code0, int j) {
        return true;
    }

    /** The label of argument j of the code: its spec's name for it, "" past the spec. */
    public static String getArgLabel(android.content.res.Resources res, int code, int j) {
        ActionItemSpec spec = getSpec(code);
        return spec == null || j >= spec.size() ? "" : spec.getName(j);
    }

    /** A plugin's action shows its app's icon. */
    public static boolean hasPackageIcon(int code) {
        return isPluginCode(code);
    }

    /** No action code of the tables changes a setting. */
    public static boolean isSettingCode(int code) {
        return false;
    }

    /** No action code of the tables restricts the icons of its items. */
    public static boolean hasRestrictedIcons(int code) {
        return false;
    }
}
