package net.ixletro.android.tasker;

import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The colour picker's saturation/value square: x across the panel is saturation, y down it the
 * value from 1 to 0.
 */
final class SatValTouchListener implements View.OnTouchListener {
    final ColourPickerDialog cpd;
    final SeekBar alpha;
    final View preview;
    final TextView sample;

    SatValTouchListener(ColourPickerDialog cpd, SeekBar alpha, View preview, TextView sample) {
        this.cpd = cpd;
        this.alpha = alpha;
        this.preview = preview;
        this.sample = sample;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While the panel size is still 0 the old saturation and value stay, which avoids a
        // division by zero. The colour is still redrawn with the current alpha.
        if (cpd.panelSize > 0) {
            // Touches outside the panel clamp to its edges. With a panel of 200, x 50 gives
            // saturation 0.25 and y 50 gives value 0.75.
            cpd.saturation = Math.max(0, Math.min(event.getX(), cpd.panelSize)) / cpd.panelSize;
            cpd.value = 1f - Math.max(0, Math.min(event.getY(), cpd.panelSize)) / cpd.panelSize;
        }
        cpd.selectedColour = cpd.colourWithAlpha(alpha.getProgress());
        cpd.showColour(preview, sample, cpd.selectedColour);
        // Returning true keeps the move events of the drag coming to this listener.
        return true;
    }
}
