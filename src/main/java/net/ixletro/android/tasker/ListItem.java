package net.ixletro.android.tasker;

import android.content.Context;

/**
 * An entry of a list such as a scene's menu: a label, an icon and the task it runs (-1 none).
 * Stored form: "label", "icon" (see ItemIcon), "task".
 */
public class ListItem {

    private final String label;
    private final String icon;
    final int task;

    ListItem(BundleWrapper data) {
        label = data.getString("label");
        icon = data.getString("icon");
        task = data.has("task") ? data.getInt("task") : -1;
    }

    public boolean hasLabel() {
        return label != null && label.length() > 0;
    }

    /** The entry's label, or the list's own label when it has none. */
    public String label(Context ctx, String listLabel) {
        return hasLabel() ? label : listLabel;
    }

    public boolean hasIcon() {
        return icon != null;
    }

    public ItemIcon getIcon() {
        return new ItemIcon(icon);
    }
}
