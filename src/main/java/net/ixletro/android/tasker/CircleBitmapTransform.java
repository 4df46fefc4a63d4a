/*
 * Draws an oval into a new bitmap of the requested size, inset on every side by the inherited
 * border width, painting first with the base class's border paint when the border is positive and
 * then with its fill paint.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Bundle;

public final class CircleBitmapTransform extends BitmapTransformBase
{
	public CircleBitmapTransform(String name)
	{
		setKey(name);
	}

	public final Bitmap transform(Context ctx, int width, int height, Bundle bundle)
	{
    	Bitmap bmOutput = BitmapUtil.createBitmapSafe(width, height);
    
		// If the bitmap could not be allocated, null is returned without drawing, so callers must
		// handle a null result.
		if (bmOutput != null)
		{
			Canvas canvas = new Canvas(bmOutput);

        	if (borderWidth > 0)
				canvas.drawOval(new RectF(borderWidth, borderWidth, width - borderWidth, height - borderWidth), getBorderPaint(ctx, true, bundle));

			canvas.drawOval(new RectF(borderWidth, borderWidth, width - borderWidth, height - borderWidth), getFillPaint(ctx, width, height, bundle));
        }
		return bmOutput;
	}
}
