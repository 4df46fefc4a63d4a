package net.ixletro.android.tasker;

/**
 * A string argument of an action. For a plugin action its text names the plugin.
 */
public class ActionArg extends Requirements {

    private final String value;

    public ActionArg(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** A new argument, with empty text. */
    public ActionArg() {
        this("");
    }

    /** Reads "val" of the argument's stored data; fixInitialSlash drops a leading slash. */
    public ActionArg(BundleWrapper b, boolean fixInitialSlash) {
        // A null bundle gives a null value, not "".
        this(b == null ? null : fixSlash(b.getString("val"), fixInitialSlash));
    }

    /** The stored form: the text itself. */
    public String pack(int version, boolean fixInitialSlash) {
        // Dropping the slash on write as well as on read keeps "/a/b" stored as "a/b" both ways.
        return fixSlash(value, fixInitialSlash);
    }

    /** File and folder arguments (type tags "f" and "d", see ArgSpec) are kept without a leading slash. */
    public static boolean needsSlashFix(String type) {
        String tag = ArgSpec.getTypeTag(type);
        return tag.equals("f") || tag.equals("d");
    }

    private static String fixSlash(String s, boolean fix) {
        return fix && s != null && s.startsWith("/") ? s.substring(1) : s;
    }

    public boolean hasPlugin() {
        // Empty text counts as no plugin.
        return value != null && value.length() > 0;
    }

    public String getPlugin() {
        return value;
    }

    /** A text argument needs nothing of its own beyond its plugin. */
    public void addRequirements(java.util.Set set, int code, int distributionCode, String model) {
    }

    /** The value as a code: its number, 0 when it is none. */
    public int getCode() {
        // Anything parseInteger reads as no number gives 0.
        Integer i = AppPrefs.parseInteger(value);
        return i == null ? 0 : i.intValue();
    }
}
