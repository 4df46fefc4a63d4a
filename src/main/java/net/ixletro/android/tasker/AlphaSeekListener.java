package net.ixletro.android.tasker;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The colour picker's alpha bar: the chosen colour takes the bar's value as its alpha.
 */
final class AlphaSeekListener implements SeekBar.OnSeekBarChangeListener {
    final ColourPickerDialog cpd;
    final View preview;
    final TextView sample;

    AlphaSeekListener(ColourPickerDialog cpd, View preview, TextView sample) {
        this.cpd = cpd;
        this.preview = preview;
        this.sample = sample;
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Stored on the dialog before the preview is redrawn, so both agree. fromUser is not
        // checked, so moving the bar from code changes the chosen colour too.
        cpd.selectedColour = cpd.colourWithAlpha(progress);
        cpd.showColour(preview, sample, cpd.selectedColour);
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }
}
