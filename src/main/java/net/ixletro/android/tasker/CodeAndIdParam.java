package net.ixletro.android.tasker;

/**
 * An on/off argument, stored like a number argument: a bundle whose "val" is its text form.
 */
public class CodeAndIdParam extends CodeParam {

    public CodeAndIdParam() {
    }

    /**
     * Reads the same "val" bundle as a number argument.
     */
    public CodeAndIdParam(BundleWrapper b) {
        super(b);
    }
}
