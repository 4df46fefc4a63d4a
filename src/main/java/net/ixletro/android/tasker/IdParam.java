package net.ixletro.android.tasker;

/**
 * An icon argument, stored like a number argument: a bundle whose "val" is its text form.
 */
public class IdParam extends CodeParam {

    public IdParam() {
    }

    public IdParam(BundleWrapper b) {
        // All reading of the stored form is done by CodeParam.
        super(b);
    }
}
