package net.ixletro.android.tasker;

/**
 * A number argument of an action, given either as a number or as text (a variable reference).
 */
public class CodeParam {

    private final int value;
    private final String stringValue;

    public CodeParam(int value) {
        this.value = value;
        this.stringValue = null;
    }

    public CodeParam(String stringValue) {
        this.value = 0;
        this.stringValue = stringValue;
    }

    public boolean hasStringValue() {
        return stringValue != null;
    }

    public String getStringValue() {
        return stringValue;
    }
}
