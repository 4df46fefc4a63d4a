package net.ixletro.android.tasker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;

/**
 * The colours and border of a shape bitmap (CircleBitmapTransform, RoundRectBitmap). Colours are
 * given as colour strings ("#AARRGGBB"); the key of a transform is its fill colour.
 */
public abstract class BitmapTransformBase {

    int borderWidth = 0;
    /**
     * Both colours stay black until set.
     */
    private int fillColour = Color.BLACK;
    private int borderColour = Color.BLACK;

    public void setKey(String key) {
        setFillColour(key);
    }

    /** Reads a description: the fill colour, as setKey. */
    public void parse(String description) {
        setKey(description);
    }

    public void setFillColour(String colour) {
        // An unknown colour makes parseColor throw IllegalArgumentException, and the old colour is
        // kept. "#RRGGBB" is taken as opaque.
        fillColour = Color.parseColor(colour);
    }

    public void setBorderColour(String colour) {
        borderColour = Color.parseColor(colour);
    }

    public void setBorderWidth(int width) {
        borderWidth = width;
    }

    /** The border's paint: a line of borderWidth when stroke, else filled. */
    Paint getBorderPaint(Context ctx, boolean stroke, Bundle parameters) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(borderColour);
        p.setStyle(stroke ? Paint.Style.STROKE : Paint.Style.FILL);
        // The width only shows with STROKE; 0 draws a hairline.
        p.setStrokeWidth(borderWidth);
        return p;
    }

    /** The fill's paint for a bitmap of width by height. */
    Paint getFillPaint(Context ctx, int width, int height, Bundle parameters) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(fillColour);
        p.setStyle(Paint.Style.FILL);
        return p;
    }
}
