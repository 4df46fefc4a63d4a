/*
 * Builds two lookup tables once, at class load. They map ItemAction and EditMode ordinals to the
 * case numbers 1 to 12 and 1 to 4, and any entry never assigned stays 0.
 */
package net.ixletro.android.tasker;

// Ordinal lookup tables for the switches over ItemAction and EditMode
final class SceneEditSwitchMaps {
    /**
     * The table is sized by the enum's constant count, so adding a constant grows it with a zero
     * entry.
     */
    static final int[] itemActionMap = new int[ItemAction.values().length];
    static final int[] editModeMap;

    static {
        // Each assignment sits in its own try, so a constant missing from the enum at run time,
        // which raises NoSuchFieldError, skips only that entry and leaves the rest filled.
        try {
            // For example, if Add is the enum's first constant, itemActionMap[0] becomes 1.
            itemActionMap[ItemAction.Add.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            itemActionMap[ItemAction.Delete.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            itemActionMap[ItemAction.Edit.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            itemActionMap[ItemAction.Pin.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            itemActionMap[ItemAction.Unpin.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            itemActionMap[ItemAction.SetBackground.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            itemActionMap[ItemAction.SetForeground.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            itemActionMap[ItemAction.Focus.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            itemActionMap[ItemAction.SetVisible.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            itemActionMap[ItemAction.SetInvisible.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            itemActionMap[ItemAction.Copy.ordinal()] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            itemActionMap[ItemAction.SetDepth.ordinal()] = 12;
        } catch (NoSuchFieldError e) {
        }
        // This table is filled the same guarded way: EDIT maps to 1, NORMAL to 2, MOVE to 3 and
        // RESIZE to 4, whatever order the enum declares them in.
        editModeMap = new int[EditMode.values().length];
        try {
            editModeMap[EditMode.EDIT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            editModeMap[EditMode.NORMAL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            editModeMap[EditMode.MOVE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            editModeMap[EditMode.RESIZE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
    }
}
