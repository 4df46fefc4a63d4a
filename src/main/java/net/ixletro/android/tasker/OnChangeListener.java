package net.ixletro.android.tasker;

/**
 * Hears that a row was dragged from one list position and dropped on another.
 */
public interface OnChangeListener {
    /**
     * Both are list positions; from is the dragged row's position before the move.
     */
    void onChange(int from, int to);
}
