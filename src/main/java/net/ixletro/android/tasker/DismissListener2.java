package net.ixletro.android.tasker;

import android.widget.PopupWindow;

/**
 * Runs the popup's dismiss callback, then releases the popup.
 */
final class DismissListener2 implements PopupWindow.OnDismissListener {

    final PopupEditor popup;
    final DismissCallback callback;

    DismissListener2(PopupEditor popup, DismissCallback callback) {
        this.popup = popup;
        this.callback = callback;
    }

    @Override
    public void onDismiss() {
        callback.onEvent(popup);
        PopupEditor.release(popup);
    }
}
