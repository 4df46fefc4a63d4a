package net.ixletro.android.tasker;

/**
 * One context of a monitor profile: its code, its number arguments and whether it is matched now.
 * Stored form: "code", the arguments under "arg0", "arg1", ..., and for a state context "item",
 * the monitored item that it reads; it is active while that item's value lies in arg0..arg1
 * (a flag counts as 1 or 0), or, when the item is a text (the cell ID), while the glob under
 * "data" matches it. A state context may read a variable, named under "var", instead: active
 * while "data" matches its value. An event context (neither) is matched only while its event is
 * dispatched; a gesture event keeps its name and points under "name" and "data".
 */
public class EventContext {

    /** A number argument. */
    public static final class IntArg {
        private final int value;

        IntArg(int value) {
            this.value = value;
        }

        public int getInt() {
            return value;
        }
    }

    private final int code;
    /**
     * Four argument slots: setIntArg and getArg throw for an index outside 0..3.
     */
    private final IntArg[] args = new IntArg[4];
    private boolean matched;
    final int item;
    final String name;
    final String data;
    final String var;

    public EventContext(int code) {
        this.code = code;
        item = -1;
        name = null;
        data = null;
        var = null;
    }

    public EventContext(BundleWrapper stored) {
        code = stored.getInt("code");
        // -1 marks a context that reads no item.
        item = stored.has("item") ? stored.getInt("item") : -1;
        name = stored.getString("name");
        data = stored.getString("data");
        var = stored.getString("var");
        // Argument keys that are absent leave their slot unset; getArg reads those as 0.
        for (int i = 0; i < args.length; i++)
            if (stored.has(BundleWrapper.indexedKey("arg", i)))
                setIntArg(i, stored.getInt(BundleWrapper.indexedKey("arg", i)));
    }

    public int getCode() {
        return code;
    }

    /** A state context reads an item or a variable; an event context does not. */
    public boolean isState() {
        // A context with only "var" counts as a state context too.
        return item != -1 || var != null;
    }

    public IntArg getArg(int i) {
        // An unset argument reads as 0, a fresh object each call.
        return args[i] == null ? new IntArg(0) : args[i];
    }

    public void setIntArg(int i, int value) {
        args[i] = new IntArg(value);
    }

    public boolean isMatched() {
        return matched;
    }

    public void setMatched(boolean matched) {
        this.matched = matched;
    }

    public void clearMatched() {
        matched = false;
    }
}
