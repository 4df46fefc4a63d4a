package net.ixletro.android.tasker;

// Ordinal lookup tables for the switches over ItemAction and EditMode
final class SceneEditSwitchMaps {
    /**
     * Each entry maps an enum ordinal to a fixed case label from 1 upward; slots left at 0 fall to
     * the default branch of the switch.
     */
    static final int[] $SwitchMap$net$ixletro$android$tasker$ItemAction = new int[ItemAction.values().length];
    /**
     * Sized from EditMode.values() inside the static block, so the table always matches the enum's
     * current constant count.
     */
    static final int[] $SwitchMap$net$ixletro$android$tasker$EditMode;

    static {
        // Each store sits in its own try so a constant missing from the loaded enum throws
        // NoSuchFieldError for that entry only, and the remaining labels are still filled.
        try {
            $SwitchMap$net$ixletro$android$tasker$ItemAction[ItemAction.Add.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$net$ixletro$android$tasker$ItemAction[ItemAction.Delete.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$net$ixletro$android$tasker$ItemAction[ItemAction.Edit.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$net$ixletro$android$tasker$ItemAction[ItemAction.Pin.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$net$ixletro$android$tasker$ItemAction[ItemAction.Unpin.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$net$ixletro$android$tasker$ItemAction[ItemAction.SetBackground.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$net$ixletro$android$tasker$ItemAction[ItemAction.SetForeground.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$net$ixletro$android$tasker$ItemAction[ItemAction.Focus.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$net$ixletro$android$tasker$ItemAction[ItemAction.SetVisible.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$net$ixletro$android$tasker$ItemAction[ItemAction.SetInvisible.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$net$ixletro$android$tasker$ItemAction[ItemAction.Copy.ordinal()] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$net$ixletro$android$tasker$ItemAction[ItemAction.SetDepth.ordinal()] = 12;
        } catch (NoSuchFieldError e) {
        }
        // Filled after the ItemAction table; the two tables are independent and the order between
        // them carries no meaning.
        $SwitchMap$net$ixletro$android$tasker$EditMode = new int[EditMode.values().length];
        try {
            // Case labels here run 1 to 4 in the order EDIT, NORMAL, MOVE, RESIZE and need not
            // match the enum's declaration order.
            $SwitchMap$net$ixletro$android$tasker$EditMode[EditMode.EDIT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$net$ixletro$android$tasker$EditMode[EditMode.NORMAL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$net$ixletro$android$tasker$EditMode[EditMode.MOVE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$net$ixletro$android$tasker$EditMode[EditMode.RESIZE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
    }
}
