/*
 * Handles a delayed touch message. It clears that touch's pending slot, gives long-press haptic
 * feedback, then adds an item at the down point when nothing was pressed, or selects the pressed
 * item if the latest touch is still over it.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Message;
import android.view.HapticFeedbackConstants;

final class SceneEditHandler extends Handler {
    final SceneEdit edit;
    final int index;

    SceneEditHandler(SceneEdit edit, int index) {
        this.edit = edit;
        this.index = index;
    }

    @Override
    public final void handleMessage(Message msg) {
        this.edit.pendingTouches[this.index] = null;
        this.edit.view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        SceneEdit.clearPressed(this.edit);
        // This local shadows the index field and holds the item under the latest touch point.
        int index = SceneEdit.findIndexAt(this.edit, this.edit.touchX, this.edit.touchY);
        if (this.edit.pressedIndex == -1) {
            SceneEdit.addItemAt(this.edit, this.edit.downX, this.edit.downY, this.edit.sceneRoot);
        } else if (index == this.edit.pressedIndex) {
            SceneEdit.selectIndex(this.edit, this.edit.pressedIndex);
        }
        SceneEdit.setPressed(this.edit, -1);
        SceneEdit.refreshItem(this.edit, this.edit.pressedIndex);
    }
}
