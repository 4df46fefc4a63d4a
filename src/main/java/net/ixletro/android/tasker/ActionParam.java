package net.ixletro.android.tasker;

/**
 * A scene argument, stored like a number argument: a bundle whose "val" is its text form.
 */
public class ActionParam extends CodeParam {

    /**
     * An empty scene argument, made as CodeParam makes one.
     */
    public ActionParam() {
    }

    /**
     * Reads "val" of the stored bundle as CodeParam does.
     */
    public ActionParam(BundleWrapper b) {
        super(b);
    }
}
