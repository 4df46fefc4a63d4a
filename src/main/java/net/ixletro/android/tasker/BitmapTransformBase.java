package net.ixletro.android.tasker;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;

/**
 * Base of the shape transforms that draw a bitmap: a key (here the fill colour, "#AARRGGBB"), a
 * border colour and width, and the paints that draw them. Only the members the action list's
 * status dots use.
 */
public abstract class BitmapTransformBase {
    protected int borderWidth;
    private String key, borderColour, fillColour;

    protected final void setKey(String key) {
        this.key = key;
    }

    public final void setBorderColour(String colour) {
        borderColour = colour;
    }

    public final void setBorderWidth(int width) {
        borderWidth = width;
    }

    /** Replaces the key's colour as the fill. */
    public final void setFillColour(String colour) {
        fillColour = colour;
    }

    /** With border, the border's stroke (borderWidth wide); else the fill. */
    protected final Paint getPaint(Context ctx, boolean border, Bundle bundle) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (border) {
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(borderWidth);
            p.setColor(ColorUtil.parseColor(borderColour));
        } else
            p.setColor(ColorUtil.parseColor(fillColour != null ? fillColour : key));
        return p;
    }

    /** The paint of the shape's inside: the fill. */
    protected final Paint getBitmapPaint(Context ctx, int width, int height, Bundle bundle) {
        return getPaint(ctx, false, bundle);
    }
}
