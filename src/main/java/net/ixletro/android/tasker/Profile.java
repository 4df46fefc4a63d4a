package net.ixletro.android.tasker;

import java.util.HashMap;

/**
 * The profile of a project built as its own app: the task run at launch and the packages that
 * the app holds itself. Stored form: "launch" (task id) and packages under "pkg0", "pkg1", ...
 * The monitor reads the same profile: "task" (the task run when all its contexts are active),
 * "off" when it is disabled, state slots under "st0", "st1", ..., and its contexts (the
 * project's "ctx" list, see EventContext): the event context in slot 7, state contexts from 0.
 */
public class Profile {

    private final BundleWrapper data;

    public Profile(BundleWrapper data) {
        this.data = data;
    }

    /** The id of the task run at launch, or -1 when none is set. */
    public int getLaunchTaskId() {
        // -1 stands for no launch task; a stored value is returned as it is.
        return data.has("launch") ? data.getInt("launch") : -1;
    }

    public boolean includesPackage(String packageName) {
        // Reads pkg0, pkg1, ... up to the first missing key; packages after a gap are not seen.
        for (int i = 0; data.has(BundleWrapper.indexedKey("pkg", i)); i++)
            if (data.getString(BundleWrapper.indexedKey("pkg", i)).equals(packageName))
                return true;
        return false;
    }

    static final int EVENT_SLOT = 7;

    /**
     * Slots 0 to 6 hold states and slot 7 the event: eight contexts at most.
     */
    private final EventContext[] contexts = new EventContext[EVENT_SLOT + 1];
    /** State slots set since the profile was read. */
    private final HashMap<Integer, Integer> states = new HashMap<Integer, Integer>();

    /** Adds a stored context: an event to the event slot, a state to the first free slot. */
    void addContext(BundleWrapper stored) {
        EventContext context = new EventContext(stored);
        // Example: with slots 0 and 1 taken a state goes to 2; the loop stops at EVENT_SLOT, so an
        // eighth state tries slot 7.
        int slot = context.isState() ? 0 : EVENT_SLOT;
        while (slot < EVENT_SLOT && contexts[slot] != null)
            slot++;
        // When the slot is taken the new context is dropped with a warning; the one already there
        // stays.
        if (contexts[slot] != null)
            AppLog.warn("Profile", "no slot for context " + context.getCode());
        else
            contexts[slot] = context;
    }

    public boolean isEnabled() {
        // Enabled unless "off" is stored as true.
        return !data.getBoolean("off");
    }

    /** The id of the task run when the profile becomes active, or -1. */
    public int getTaskId() {
        return data.has("task") ? data.getInt("task") : -1;
    }

    public EventContext getContext(int slot) {
        // slot must be 0 to EVENT_SLOT, or ArrayIndexOutOfBoundsException; an empty slot gives
        // null.
        return contexts[slot];
    }

    public int getContextCount() {
        int n = 0;
        for (EventContext c : contexts)
            if (c != null)
                n++;
        return n;
    }

    public int getActiveContextCount() {
        int n = 0;
        for (EventContext c : contexts)
            if (c != null && c.isMatched())
                n++;
        return n;
    }

    public int getStateInt(int i) {
        Integer v = states.get(i);
        // Falls back to the stored "st" value until setStateInt sets one; set values are not
        // written back to data.
        if (v == null)
            return data.getInt(BundleWrapper.indexedKey("st", i));
        return v;
    }

    public void setStateInt(int i, int value) {
        states.put(i, value);
    }
}
