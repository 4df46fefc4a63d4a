package net.ixletro.android.tasker;

/**
 * Diagnostic trace marks.
 */
public final class Tracing {

    private Tracing() {
    }

    public static void mark(String name) {
        // Marks go only to the debug log.
        AppLog.debug("Trace", "mark " + name);
    }
}
