package net.ixletro.android.tasker;

/**
 * One feature search result.
 */
public final class FeatureItem {

    public final FeatureType type;
    public final String name;
    public final boolean available;
    public final Object data;
    /**
     * This is the only field that is not final, so it can be filled in after construction.
     */
    public String description;

    public FeatureItem(FeatureType type, String name, boolean available, Object data) {
        this.type = type;
        this.name = name;
        this.available = available;
        this.data = data;
    }
}
