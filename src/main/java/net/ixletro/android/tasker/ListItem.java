package net.ixletro.android.tasker;

import android.content.Context;

/**
 * An entry of a list such as a scene's menu: a label, an icon and the task it runs (-1 none).
 * Stored form: "label", "icon" (see ItemIcon), "task".
 */
public class ListItem {

    private String label;
    private String icon;
    final int task;

    ListItem(BundleWrapper data) {
        label = data.getString("label");
        icon = data.getString("icon");
        // A missing "task" means no task (-1).
        task = data.has("task") ? data.getInt("task") : -1;
        this.data = data.getString("data");
    }

    public boolean hasLabel() {
        // An empty label counts as none, so label() falls back to the list's label.
        return label != null && label.length() > 0;
    }

    /** The entry's label, or the list's own label when it has none. */
    public String label(Context ctx, String listLabel) {
        return hasLabel() ? label : listLabel;
    }

    public boolean hasIcon() {
        // Any non-null name counts, even one that ItemIcon later resolves to nothing.
        return icon != null;
    }

    public ItemIcon getIcon() {
        return new ItemIcon(icon);
    }

    /** The item's own text for its editor ("data"), null when it has none. */
    private final String data;

    public boolean hasData() {
        return data != null;
    }

    public Object getData() {
        return data;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /** The icon's stored form (see ItemIcon). */
    public void setIcon(String icon) {
        this.icon = icon;
    }

    /** The stored form (see above). */
    BundleWrapper pack() {
        // A fresh bundle holding only these four keys; other keys of the form that was read are
        // not written back.
        BundleWrapper b = new BundleWrapper(new android.os.Bundle());
        b.putString("label", label);
        b.putString("icon", icon);
        // A task of -1 is written as is, and reading it back gives -1 again.
        b.putInt("task", task);
        b.putString("data", data);
        return b;
    }
}
