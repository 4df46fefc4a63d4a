package net.ixletro.android.tasker;

/**
 * Where PopupListWindow puts a new row: sorted by label, at the bottom or at the top.
 */
public enum PositionMode {
    /**
     * Only Sort reads the label; Top and Bottom ignore it.
     */
    Sort,
    Bottom,
    Top
}
