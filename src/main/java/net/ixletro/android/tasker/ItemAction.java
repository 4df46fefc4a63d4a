package net.ixletro.android.tasker;

/**
 * The entries of the scene editor's item menu; an entry's popup id is its ordinal.
 */
public enum ItemAction {
    /**
     * Reordering the constants changes each entry's popup id.
     */
    Add, Delete, Edit, Pin, Unpin, SetBackground, SetForeground, Focus, SetVisible, SetInvisible, Copy, SetDepth
}
