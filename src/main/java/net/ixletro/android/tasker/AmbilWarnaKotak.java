package net.ixletro.android.tasker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * The colour picker's saturation (left to right) and value (top to bottom) square of one hue.
 */
public class AmbilWarnaKotak extends View {

    private final Paint paint = new Paint();
    private float hue = 0;

    public AmbilWarnaKotak(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the hue the square shows. */
    public void setHue(float hue) {
        this.hue = hue;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Shaders are rebuilt on every draw, so a size change or setHue needs nothing more than
        // invalidate.
        int w = getWidth(), h = getHeight();
        // Value gradient runs from white at the top to black at the bottom.
        Shader value = new LinearGradient(0, 0, 0, h, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        Shader saturation = new LinearGradient(0, 0, w, 0, Color.WHITE, Color.HSVToColor(new float[] { hue, 1, 1 }), Shader.TileMode.CLAMP);
        // Multiplying the two gradients gives white at top-left, the pure hue at top-right and
        // black along the bottom.
        paint.setShader(new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(0, 0, w, h, paint);
    }
}
