package net.ixletro.android.tasker;

/**
 * A text argument of an action.
 */
public class ActionArg {

    private final String text;

    public ActionArg(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
