package net.ixletro.android.tasker;

import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The colour picker's hue strip: a touch at height y of the panel picks hue 360 (top) to 0
 * (bottom).
 */
final class HueTouchListener implements View.OnTouchListener {
    final ColourPickerDialog cpd;
    final SeekBar alpha;
    final AmbilWarnaKotak panel;
    final View preview;
    final TextView sample;

    HueTouchListener(ColourPickerDialog cpd, SeekBar alpha, AmbilWarnaKotak panel, View preview, TextView sample) {
        this.cpd = cpd;
        this.alpha = alpha;
        this.panel = panel;
        this.preview = preview;
        this.sample = sample;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Clamped to the panel, so a drag past either edge keeps the hue within 0 to 360.
        float y = Math.max(0, Math.min(event.getY(), cpd.panelSize));
        // For example, panelSize 200 and y 50 give 360 - 90 = 270. A panel not yet sized gives 0,
        // with no division by zero.
        cpd.hue = cpd.panelSize > 0 ? 360f - 360f * y / cpd.panelSize : 0;
        panel.setHue(cpd.hue);
        cpd.selectedColour = cpd.colourWithAlpha(alpha.getProgress());
        cpd.showColour(preview, sample, cpd.selectedColour);
        // True takes the gesture, so move events keep arriving while dragging.
        return true;
    }
}
