package net.ixletro.android.tasker;

import android.util.Log;

/**
 * The app's tagged log, over android.util.Log. Never throws.
 */
public final class AppLog {

    private static final String PREFIX = "Tasker.";

    private AppLog() {
    }

    private static String tag(String t) {
        // Every tag is prefixed, so "Net" logs as "Tasker.Net".
        return PREFIX + t;
    }

    private static String text(String m) {
        // Log refuses a null message, so a null one is logged as the text "null".
        return m == null ? "null" : m;
    }

    public static void debug(String t, String m) {
        Log.d(tag(t), text(m));
    }

    public static void debug(String t, String m, Throwable e) {
        Log.d(tag(t), text(m), e);
    }

    public static void info(String t, String m) {
        Log.i(tag(t), text(m));
    }

    public static void info(String t, String m, Throwable e) {
        Log.i(tag(t), text(m), e);
    }

    /** Info with a flag asking for the record to be kept even in quiet logging; all are kept here. */
    public static void info(String t, String m, boolean always) {
        // always is ignored here, and every call logs at info level.
        Log.i(tag(t), text(m));
    }

    public static void infoException(String t, String m, Throwable e) {
        info(t, m, e);
    }

    public static void note(String t, String m) {
        info(t, m);
    }

    public static void warn(String t, String m) {
        Log.w(tag(t), text(m));
    }

    public static void warning(String t, String m) {
        warn(t, m);
    }

    public static void error(String t, String m) {
        Log.e(tag(t), text(m));
    }

    public static void error(String t, String m, Throwable e) {
        Log.e(tag(t), text(m), e);
    }

    public static void log(String t, String m) {
        Log.v(tag(t), text(m));
    }

    public static void log(String t, String m, Throwable e) {
        Log.v(tag(t), text(m), e);
    }

    /** Logs only when doLog is true. */
    public static void log(String t, boolean doLog, String m) {
        // Nothing is logged when doLog is false.
        if (doLog)
            log(t, m);
    }

    /** Logs only when doReport is true. */
    public static void report(String t, boolean doReport, String m) {
        if (doReport)
            warn(t, m);
    }

    public static void logException(String t, String m, Throwable e) {
        // Exceptions go out at warn level, not error.
        Log.w(tag(t), text(m), e);
    }

    public static void exception(String t, String m, Throwable e) {
        logException(t, m, e);
    }
}
