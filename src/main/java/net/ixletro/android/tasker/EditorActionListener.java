package net.ixletro.android.tasker;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * The keyboard's action key in the popup's field: stores the typed text and closes the popup.
 */
final class EditorActionListener implements TextView.OnEditorActionListener {

    final PopupEditor popup;

    EditorActionListener(PopupEditor popup) {
        this.popup = popup;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Stores the text before dismissing, since the dismiss callback comes before the popup's
        // views are released.
        PopupEditor.storeValue(popup);
        popup.dismiss();
        // Returning true consumes the action, so the keyboard does nothing more.
        return true;
    }
}
