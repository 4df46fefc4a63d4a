package net.ixletro.android.tasker;

/**
 * A bundle argument, stored like a number argument: a bundle whose "val" is its text form.
 */
public class VarsParam extends CodeParam {

    /**
     * Empty argument, for code that fills its bundle in later.
     */
    public VarsParam() {
    }

    /**
     * Takes the stored bundle as it is; all reading is left to CodeParam.
     */
    public VarsParam(BundleWrapper b) {
        super(b);
    }
}
