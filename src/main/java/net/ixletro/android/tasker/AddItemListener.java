/*
 * Reacts to a pick in the add-item popup by saving editor state, pasting a copy of the clipboard
 * item or building a new item of the chosen type, opening the item editor on it, then restoring
 * state.
 */
package net.ixletro.android.tasker;

final class AddItemListener implements EventListener {
    final SceneEdit edit;
    final int index;
    final int position;

    AddItemListener(SceneEdit edit, int index, int position) {
        this.edit = edit;
        this.index = index;
        this.position = position;
    }

    @Override
    public final void onEvent(PopupListWindow popup) {
        // A popup closed without a pick leaves the editor untouched, without even saving state.
        if (!popup.hasNoSelection()) {
            this.edit.saveState();
            this.edit.clearHover();
            int value = popup.getSelectedValue();
            // Special value: paste the clipboard item instead of creating a new one
            if (value == SceneEdit.PASTE_ID) {
                SceneItem clipItem = SceneEdit.clipboard.copy(true);
                // The pasted copy takes its id from the container's nextId, seeded with the
                // clipboard item's id.
                clipItem.setId(this.edit.container.nextId(clipItem.getId()));
                SceneEdit.insertItemAt(this.edit, clipItem, this.index, clipItem.getX());
                this.edit.placeItem(clipItem, this.position, clipItem.getY());
                clipItem.setScene(SceneUtils.getScene(this.edit));
                SceneEdit.openItemEditor(this.edit, -1, clipItem);
            } else {
                ItemType type = ItemType.values()[value];
                SceneItem newItem = SceneItem.create(this.edit, type);
                newItem.setContent(this.edit.container.defaultText(this.edit.getResources(), newItem.getItemType()));
                SceneEdit.openItemEditor(this.edit, -1, newItem);
            }
            this.edit.restoreState();
        }
    }
}
