package net.ixletro.android.tasker;

import android.widget.PopupWindow;

/**
 * Runs the popup's dismiss callback, then releases the popup.
 */
final class PopupEditorDismissListener implements PopupWindow.OnDismissListener {

    final PopupEditor popup;
    final DismissCallback callback;

    PopupEditorDismissListener(PopupEditor popup, DismissCallback callback) {
        this.popup = popup;
        this.callback = callback;
    }

    @Override
    public void onDismiss() {
        // The callback runs first, while the popup is still held; it is released after.
        callback.onEvent(popup);
        PopupEditor.release(popup);
    }
}
