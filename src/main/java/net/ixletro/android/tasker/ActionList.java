package net.ixletro.android.tasker;


import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The item list of an action (its ListItems), with the items that are checked. Stored form: the
 * items under "item0", "item1", ... of the action's stored form.
 */
public final class ActionList extends ArrayList<ListItem> {
    /**
     * Holds indexes, not items; they are not stored and do not shift when items are added or
     * removed.
     */
    private final Set<Integer> selected = new HashSet<Integer>();
    private Runnable selectionListener;

    ActionList(BundleWrapper data) {
        // Reads until the first missing index; null data gives an empty list.
        for (int i = 0; data != null && data.has(BundleWrapper.indexedKey("item", i)); i++)
            add(new ListItem(data.getBundle(BundleWrapper.indexedKey("item", i))));
    }

    /** Checks the item; false when it was already checked. */
    public boolean select(int index) {
        return selected.add(index);
    }

    public void deselect(int index) {
        // Set has no remove(int), so the index is boxed and removed as a value, unlike
        // ArrayList.remove.
        selected.remove(index);
    }

    public boolean isSelected(int index) {
        return selected.contains(index);
    }

    public void setSelectionListener(Runnable r) {
        selectionListener = r;
    }

    /** Tells the listener (the editor's list) that the checked items changed. */
    public void onSelectionChanged() {
        if (selectionListener != null)
            selectionListener.run();
    }

    /** Writes the items into the stored form b. */
    void pack(BundleWrapper b) {
        // Writes densely from 0; higher "item" keys already in b are left as they are.
        for (int i = 0; i < size(); i++)
            b.put(BundleWrapper.indexedKey("item", i), get(i).pack());
    }
}
