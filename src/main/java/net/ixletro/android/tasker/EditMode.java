package net.ixletro.android.tasker;

/**
 * The scene editor's modes (constants only: the switch maps name them).
 */
public enum EditMode {
    EDIT, NORMAL, MOVE, RESIZE
}
