package net.ixletro.android.tasker;

/**
 * The value a Test action reads; handled is set when the test wrote its variables itself.
 */
public class TestResult {

    public final String value;
    /**
     * Not final, unlike value, so the test can set it later.
     */
    public boolean handled = false;

    public TestResult(String value) {
        this.value = value;
    }
}
