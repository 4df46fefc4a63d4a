package net.ixletro.android.tasker;

import android.content.res.Resources;

/**
 * Facts about event codes.
 */
public final class EventCodes {

    private EventCodes() {
    }

    /** The names of the codes that a code argument offers; no event argument here names its codes. */
    public static String[] getArgCodeNames(Resources res, int code, int arg) {
        return null;
    }

    /** Installed plugins' events take codes from CodeUtil.PLUGIN_BASE on. */
    public static boolean isPluginCode(int code) {
        return code >= CodeUtil.PLUGIN_BASE;
    }
}
