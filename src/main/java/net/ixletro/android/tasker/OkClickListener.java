package net.ixletro.android.tasker;

import android.content.DialogInterface;

/**
 * The colour picker's OK button: sends the chosen colour.
 */
final class OkClickListener implements DialogInterface.OnClickListener {
    final ColourPickerDialog cpd;

    OkClickListener(ColourPickerDialog cpd) {
        this.cpd = cpd;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Sends the colour selected at the moment OK is pressed; which is ignored.
        cpd.sendColour(cpd.selectedColour);
    }
}
