package net.ixletro.android.tasker;

import java.util.Set;

/**
 * An item's icon.
 */
public class IconHolder extends Requirements {

    /** An icon that is drawn by the app itself needs nothing installed. */
    public void addRequirements(Set set) {
    }
}
