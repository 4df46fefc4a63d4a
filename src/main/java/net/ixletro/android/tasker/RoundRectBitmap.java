/*
 * Renders a width × height bitmap filled with the base class's fill paint. The shape is a plain
 * rectangle when radius is 0; otherwise a rounded rectangle whose rounded corners are chosen by
 * the corners code. When borderWidth is positive, a border is drawn over the fill. Settings come
 * from the setters or from parse(description) in the base class before createBitmap is called. Bad
 * sizes, failed allocation and drawing errors are logged and give null.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;

public final class RoundRectBitmap extends BitmapTransformBase {

	private static int[] resIds = {
		329, 390, 427, 1461, 1964 };
	
	/**
	 * Corner radius in pixels; 0 selects the plain drawRect path.
	 */
	int radius = 0;
	/**
	 * Corner code read in createBitmap: 0 all, 1 top, 2 bottom, 3 left, 4 right; any other value
	 * rounds no corner.
	 */
	int corners = 0;

	public RoundRectBitmap() {
		super();
	}
	
	public RoundRectBitmap(String description) {
		super();
		parse(description);
	}

	private static void applyShapeSize(ShapeDrawable sd, int width, int height, Paint p) {
		// Copies the given paint into the drawable's own paint and sets bounds to the full bitmap
		// so draw covers it edge to edge.
		Paint sp = sd.getPaint();
		sp.set(p);
		sd.setIntrinsicHeight(height);
		sd.setIntrinsicWidth(width);
		sd.setBounds(0, 0, width, height);
	}
	
	public final Bitmap createBitmap(Context context, int width, int height, 
			Bundle parameters, String label) {

		Bitmap bitmap = null;

		// Integer.MAX_VALUE is rejected too, as a size no bitmap can hold.
		if (width <= 0 || height <= 0 || width == Integer.MAX_VALUE || height == Integer.MAX_VALUE)
			AppLog.warning("MyRect", "getBitmap: " + label + ": bad dims: " + width + "x" + height);

		else {
			try {
				bitmap = BitmapUtil.createBitmapSafe(width, height);

				if (bitmap == null)
					AppLog.warning("MyRect", "getBitmap: " + label + ": oom");
				else {		
					final Canvas canvas = new Canvas(bitmap);

					if (radius == 0) {
						canvas.drawRect(0, 0, width, height, getFillPaint(context, width, height, parameters));
						if (borderWidth > 0)
							canvas.drawRect(0, 0, width - 1, height - 1, getBorderPaint(context, true, parameters));
					}
					else { // rounded corners
						int tl=0, tr=0, bl=0, br=0;
						// E.g. corners == 3 sets tl and bl only, rounding the left side.
						if ((corners == 0) || (corners == 3) || (corners == 1)) tl = radius;
						if ((corners == 0) || (corners == 1) || (corners == 4)) tr = radius;
						if ((corners == 0) || (corners == 3) || (corners == 2)) bl = radius;
						if ((corners == 0) || (corners == 4) || (corners == 2)) br = radius;
						// RoundRectShape takes x/y radius pairs clockwise from top-left: top-left,
						// top-right, bottom-right, bottom-left.
						final float roundness[] = new float[] { tl, tl, tr, tr, br, br, bl, bl };

						ShapeDrawable outer = new ShapeDrawable(new RoundRectShape(roundness, null, null));
						applyShapeSize(outer, width, height, getFillPaint(context, width, height, parameters));
						outer.draw(canvas);

						if (borderWidth > 0) {
							// An inner cut-out inset by borderWidth on every side with the same
							// radii leaves a ring, which is painted over the fill as the border.
							ShapeDrawable inner = new ShapeDrawable(new RoundRectShape(roundness, new RectF(borderWidth,borderWidth,borderWidth,borderWidth), roundness));
							applyShapeSize(inner, width, height, getBorderPaint(context, false, parameters));
							inner.draw(canvas);
						}
					}
					
					return bitmap;
				}
			} catch (Exception ex) {
				AppLog.error("MyRect", "getBitmap: " + width + "x" + height, ex);
			}
			catch (OutOfMemoryError oome) {
				AppLog.error("MyRect", "getBitmap: " + width + "x" + height, oome);
			}
		}
		
		return bitmap;
	}

	public final int getCorners() {return corners;}
	
	public final void setCorners(int n) {corners = n;}

	public final int getRadius() {return radius;}
	
	public final void setRadius(int n) {radius = n;}

	public static String[] getResourceStrings(Resources res) {
		return ResourceStrings.getStrings(res, resIds);
	}

}
