package net.ixletro.android.tasker;

import android.view.View;

/**
 * The popup's accept control: stores the typed text and closes the popup.
 */
final class AcceptClickListener implements View.OnClickListener {

    final PopupEditor popup;

    AcceptClickListener(PopupEditor popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        // Stores the text before closing, so whatever runs on dismiss finds it already stored.
        PopupEditor.storeValue(popup);
        popup.dismiss();
    }
}
