package net.ixletro.android.tasker;

/**
 * The text of a feature search; a feature matches when its text contains it, case ignored.
 */
public final class FeatureFilter {

    private final String lowerText;

    public FeatureFilter(String text) {
        // Lowered once here and matches lowers each candidate. An empty text matches every
        // non-null string.
        lowerText = text.toLowerCase();
    }

    /** False for null. */
    public boolean matches(String s) {
        return s != null && s.toLowerCase().contains(lowerText);
    }
}
