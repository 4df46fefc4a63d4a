package net.ixletro.android.tasker;

/**
 * A string argument of an action.
 */
public class ActionArg {

    private final String value;

    public ActionArg(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
