/*
 * Carries out an action picked from an item's popup menu, reading the selection as an ItemAction
 * ordinal. Most branches act on the container's item at the stored index, while the visibility
 * toggle acts on the item passed in, and each branch returns right after its work.
 */
package net.ixletro.android.tasker;

final class ItemActionListener implements EventListener {
    final SceneEdit edit;
    final int index;
    final SceneItem item;

    ItemActionListener(SceneEdit edit, int index, SceneItem item) {
        this.edit = edit;
        this.index = index;
        this.item = item;
    }

    @Override
    public final void onEvent(PopupListWindow popup) {
        if (!popup.hasNoSelection()) {
            SceneItem sceneItem = this.edit.container.getItem(this.index);
            // The selected value is used as an ItemAction ordinal, so the popup's values must
            // follow the enum's declaration order.
            switch (ItemAction.values()[popup.getSelectedValue()]) {
                // Both visibility entries flip the current flag, so either one toggles the item
                // whatever its present state.
                case SetVisible:
                case SetInvisible:
                    this.item.setVisible(!this.item.isVisible());
                    this.item.redraw(this.edit, SceneUtils.getScene(this.edit), 2);
                    SceneEdit.refreshItem(this.edit, this.index);
                    return;
                case Delete:
                    SceneEdit.deleteSelection(this.edit);
                    return;
                case SetBackground:
                    // The item is stretched to the full canvas width and height before it is
                    // marked as not foreground and the background layer is set.
                    sceneItem.setBackgroundSize(SceneEdit.getCanvasWidth(this.edit), SceneEdit.getCanvasHeight(this.edit));
                    sceneItem.refresh();
                    sceneItem.setForeground(false);
                    SceneEdit.setBackgroundLayer(this.edit, 0);
                    return;
                case SetDepth:
                    SceneEdit.changeDepth(this.edit);
                    return;
                case Add:
                    SceneEdit.addItemAt(this.edit, 0, 0, this.edit.sceneRoot);
                    return;
                case SetForeground:
                    // Integer division centres the item, so an 800x600 canvas puts it at x 400, y
                    // 300, and it is then sized to the whole canvas.
                    sceneItem.setX(SceneEdit.getCanvasWidth(this.edit) / 2);
                    sceneItem.setY(SceneEdit.getCanvasHeight(this.edit) / 2);
                    sceneItem.setSize(SceneEdit.getCanvasWidth(this.edit), SceneEdit.getCanvasHeight(this.edit));
                    sceneItem.refresh();
                    SceneEdit.refreshItem(this.edit, this.index);
                    return;
                case Copy:
                    SceneEdit.clipboard = sceneItem.copy(true);
                    return;
                case Edit:
                    SceneEdit.openItemEditor(this.edit, this.index, sceneItem);
                    return;
                case Focus:
                    // On an already focused item only its own flag is cleared; otherwise the
                    // container focuses it by id. Either way the whole container redraws.
                    if (sceneItem.isFocused()) {
                        sceneItem.setFocused(false);
                    } else {
                        this.edit.container.focus(sceneItem.getId());
                    }
                    this.edit.container.redraw(this.edit, SceneUtils.getScene(this.edit), 2);
                    return;
                case Pin:
                case Unpin:
                    this.edit.container.getItem(this.index).togglePin();
                    SceneEdit.refreshItem(this.edit, this.index);
                    return;
                default:
                    return;
            }
        }
    }
}
