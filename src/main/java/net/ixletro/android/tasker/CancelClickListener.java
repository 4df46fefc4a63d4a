package net.ixletro.android.tasker;

import android.content.DialogInterface;

/**
 * The colour picker's Cancel button: closes it, sending nothing.
 */
final class CancelClickListener implements DialogInterface.OnClickListener {
    final ColourPickerDialog cpd;

    CancelClickListener(ColourPickerDialog cpd) {
        this.cpd = cpd;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancels rather than dismisses, so the dialog's cancel listener runs too; no colour is
        // sent.
        dialog.cancel();
    }
}
