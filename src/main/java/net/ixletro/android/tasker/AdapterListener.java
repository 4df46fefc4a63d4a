package net.ixletro.android.tasker;

/**
 * Hears the taps on a row of an item list.
 */
public interface AdapterListener {
    /**
     * position is the row's index in the list.
     */
    void onItemAction(int position, ItemEvent e);
}
