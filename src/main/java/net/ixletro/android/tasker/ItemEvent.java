package net.ixletro.android.tasker;

/**
 * What was touched on a row of an item list: the check box (now checked or unchecked), the
 * label or the icon.
 */
public enum ItemEvent {
    /**
     * ItemListAdapter picks one of these two from the box's state after the tap.
     */
    SelectedNowChecked,
    SelectedNowUnchecked,
    Action,
    Icon
}
