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
}
