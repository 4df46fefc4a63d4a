/*
 * Dialog fragment for picking an ARGB colour. The starting colour comes from the fragment
 * arguments or, after recreation, from saved state, and is split into the shared hue, saturation
 * and value fields plus an alpha seek bar. The touch and seek listeners change these fields and
 * use colourWithAlpha and showColour to redraw the preview and sample text. sendColour reports a
 * colour to the handler as message 0 under the key "colour".
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public final class ColourPickerDialog extends DialogFragmentBase {
    /**
     * Kept next to selectedColour so both survive recreation under the keys "o" and "c".
     */
    private int originalColour;
    float hue;
    float saturation;
    float value;
    int selectedColour;
    
    private float unitSize;
    float panelSize;
    private float baseSize = 200.0f;
    
    public ColourPickerDialog() {}
    
    /**
     * panelSize is baseSize times the ambilwarna_satudp dimension; for example, a 1.5-pixel unit
     * gives 300.
     */
    private ColourPickerDialog(Context c, Handler h) {
        super(h);
        
        unitSize = c.getResources().getDimension(R.dimen.ambilwarna_satudp);
        panelSize = baseSize * unitSize;
    }
    
  /**
   * Stores the initial colour in the arguments, which the fragment keeps across recreation.
   */
  public static ColourPickerDialog newInstance(Context context, Handler handler, final int initialColour) {
      ColourPickerDialog cpd = new ColourPickerDialog(context, handler);
      Bundle args = new Bundle();
      args.putInt("colour", initialColour);
      cpd.setArguments(args);
      return cpd;
  }

    void showColour(View preview, TextView sample, int colour) {
        preview.setBackgroundColor(colour);
        sample.setTextColor(colour);
    }

    /**
     * Example: alpha 128 with hue 0, saturation 1 and value 1 gives half-transparent red.
     */
    int colourWithAlpha(int alpha) {
        return Color.HSVToColor(alpha, new float[]{hue, saturation, value});
    }

    /**
     * Does nothing when no handler is set.
     */
    void sendColour(int colour) {
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.what = 0;
            Bundle data = new Bundle();
            data.putInt("colour", colour);
            message.setData(data);
            handler.sendMessage(message);
        }
    }
    
    public final void show(Activity activity) { showDialog(activity, "colourpicker"); }
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        prepare();
        
        int initialColour;
        
        Bundle args = this.getArguments();
        // A fresh dialog starts from the argument colour; a restored one resumes both the picked
        // and the original colour.
        if (savedInstanceState == null) {
            initialColour = args.getInt("colour");
            originalColour = initialColour;
        }
        else {
            initialColour = savedInstanceState.getInt("c");
            originalColour = savedInstanceState.getInt("o");
        }
        
        selectedColour = initialColour;
        
        final Activity activity = getActivity(); 
        final LayoutInflater inflater = LayoutInflater.from(activity);
        
        View inView = inflater.inflate(R.layout.ambilwarna_dialog, null);
        
        final SeekBar vAlpha = (SeekBar)inView.findViewById(R.id.alpha_seeker);
        
        final AmbilWarnaKotak sv = (AmbilWarnaKotak)inView.findViewById(R.id.ambilwarna_viewKotak);
        final View vNewColour = inView.findViewById(R.id.ambilwarna_warnaBaru);
        TextView tv = (TextView)inView.findViewById(R.id.example_text);
        final View vHue = inView.findViewById(R.id.ambilwarna_viewHue);
        
        float[] hsv = new float[3];
        Color.colorToHSV(initialColour, hsv);
        hue = hsv[0];
        saturation = hsv[1];
        value = hsv[2];

        tv.setText(ResourceStrings.get(activity, R.string.dc_colour_picker_sample_text));

        // The listener is attached before setProgress, so the initial alpha is reported to it too.
        vAlpha.setOnSeekBarChangeListener(new AlphaSeekListener(this, vNewColour, tv));
        
        vAlpha.setProgress(Color.alpha(initialColour));

        vHue.setOnTouchListener(new HueTouchListener(this, vAlpha, sv, vNewColour, tv));
        sv.setOnTouchListener(new SatValTouchListener(this, vAlpha, vNewColour, tv));
        sv.setHue(hue);
        
        AlertDialog.Builder bb = new AlertDialog.Builder(activity);
        bb.setView(inView);
        bb.setPositiveButton(
                ResourceStrings.get(activity, R.string.button_label_ok), 
                new OkClickListener(this));
        bb.setNegativeButton(
                ResourceStrings.get(activity, R.string.button_label_cancel), 
                new CancelClickListener(this));
        return bb.create();
    }
    /**
     * Keys must match those read back in onCreateDialog.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putInt("o", originalColour);
        outState.putInt("c", selectedColour);
    }
}
