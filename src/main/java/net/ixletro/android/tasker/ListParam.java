package net.ixletro.android.tasker;

/**
 * An app argument, stored like a number argument: a bundle whose "val" is its text form.
 */
public class ListParam extends CodeParam {

    /**
     * An empty argument; its value is set later.
     */
    public ListParam() {
    }

    public ListParam(BundleWrapper b) {
        // All storage is in CodeParam; this class adds no state.
        super(b);
    }
}
