package net.ixletro.android.tasker;

/**
 * One variable of an event: its name (e.g. %element_name) and value.
 */
public final class BundleEntry {

    /**
     * The name keeps its % sign.
     */
    final String key;
    final String value;

    BundleEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
