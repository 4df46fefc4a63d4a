package net.ixletro.android.tasker;

import android.content.DialogInterface;
import android.widget.PopupWindow;

/**
 * Dismissal of a dialog: closes Kid when its dialog goes. Dismissal of a PopupListWindow: tells
 * its callback.
 */
public class DismissListener implements DialogInterface.OnDismissListener, PopupWindow.OnDismissListener {

    private Kid kid;

    /**
     * Each constructor sets only its own fields: use this one only for a dialog, and the other
     * only for a PopupListWindow.
     */
    public DismissListener(Kid kid) {
        this.kid = kid;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        kid.finish();
    }

    private PopupListWindow popup;
    private EventListener callback;

    public DismissListener(PopupListWindow popup, EventListener callback) {
        this.popup = popup;
        this.callback = callback;
    }

    @Override
    public void onDismiss() {
        // Tells the callback after the popup has closed.
        callback.onEvent(popup);
    }
}
