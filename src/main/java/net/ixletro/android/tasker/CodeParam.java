package net.ixletro.android.tasker;

/**
 * A number argument of an action, which can be given as text instead (a variable reference).
 */
public class CodeParam {

    private final String stringValue;

    /** stringValue: the text form, null when the number is given as such. */
    public CodeParam(String stringValue) {
        this.stringValue = stringValue;
    }

    public boolean hasStringValue() {
        return stringValue != null;
    }

    public String getStringValue() {
        return stringValue;
    }

    /** The number; text that holds none gives 0. */
    public int getValue() {
        // A number given as such has no text form.
        Integer value = AppPrefs.parseInteger(stringValue);
        return value == null ? 0 : value;
    }

    public CodeParam() {
        this((String) null);
    }

    /** Reads "val" of the stored bundle; a null bundle gives no value. */
    public CodeParam(BundleWrapper b) {
        this(b == null ? null : b.getString("val"));
    }

    /** The stored form: a bundle whose "val" is the text form. */
    public BundleWrapper pack(int version) {
        BundleWrapper b = new BundleWrapper(new android.os.Bundle());
        // With no text form the bundle gets no "val" key.
        if (stringValue != null)
            b.putString("val", stringValue);
        return b;
    }
}
