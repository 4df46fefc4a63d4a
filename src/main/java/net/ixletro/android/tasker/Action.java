package net.ixletro.android.tasker;

/**
 * One action of a task. Stored form: "code" and the arguments under indexed keys "arg0", "arg1", ...
 */
public class Action {

    private final BundleWrapper data;

    public Action(BundleWrapper data) {
        this.data = data;
    }

    public int getCode() {
        return data.getInt("code");
    }

    /** Argument i as a string argument. */
    public ActionArg getArg(int i) {
        return new ActionArg(data.getString(BundleWrapper.indexedKey("arg", i)));
    }
}
