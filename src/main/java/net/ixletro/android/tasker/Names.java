package net.ixletro.android.tasker;

/**
 * Reserved names of scene elements.
 */
public final class Names {

    private Names() {
    }

    /** The name an event carries when it comes from no element of its own (the scene itself). */
    public static String getPlaceholderName() {
        // The same literal on every call, so all such events carry an identical name.
        return "-";
    }
}
