package net.ixletro.android.tasker;

import android.content.DialogInterface;

/**
 * Closes Kid when its dialog is cancelled.
 */
public class CancelListener implements DialogInterface.OnCancelListener {

    private final Kid kid;

    public CancelListener(Kid kid) {
        this.kid = kid;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Closes Kid whether the dialog was cancelled by Back, by a touch outside or by a call to
        // cancel.
        kid.finish();
    }
}
