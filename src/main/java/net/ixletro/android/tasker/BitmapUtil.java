/*
 * Loads Android bitmaps from URIs, resources, files and streams, and offers pixel transforms,
 * resizing, cropping and saving. fromUri picks a loader by URI scheme. File and asset paths, and
 * content URIs resolved to a path before KitKat, are read by readFileBitmap. Contacts URIs and
 * later content URIs are decoded from streams, and android.resource URIs go to readResourceBitmap.
 * Size limits follow one pattern: a bounds-only decode fills outWidth and outHeight,
 * computeSampleOptions turns them into an inSampleSize, and a second decode loads the image; -1
 * for either limit skips this. Many failures, out-of-memory included, are logged and yield null
 * rather than an exception.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapUtil {
	/**
	 * Lowercase only; isJpegExtension lowercases its argument before looking it up here.
	 */
	private static final String[] jpegExtensions = { "jpg", "jpeg" };

	/**
	 * Returns null instead of throwing when either dimension is zero or negative, or when the
	 * ARGB_8888 allocation runs out of memory; both cases are logged. At four bytes per pixel,
	 * 1000x1000 needs about 4 MB.
	 */
	public static Bitmap createBitmapSafe(int width, int height)
	{
		Bitmap b = null;

		if (width <= 0 || height <= 0)
			AppLog.error("MyBitmap", "createBitmapSafe: dim " + width + "x" + height);
		else
		{
			try
			{
				b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			}
			catch (OutOfMemoryError e)
			{
				AppLog.error("MyBitmap", "createBitmapSafe", e);
			}
		}
		
		return b;
	}

	/**
	 * The from string only tags log messages. Passing -1 for maxWidth or maxHeight loads full
	 * size. Every failure path logs and returns null.
	 */
	public static Bitmap fromUri(Context context, Uri uri, int maxWidth, int maxHeight, String from)
	{
		Bitmap retBitmap = null;

		if (uri == null)
			AppLog.error("MyBitmap", "fromURI: " + from + ": null uri");
		else
		{
			String scheme = uri.getScheme();

			if (TextUtils.isEmpty(scheme))
				AppLog.warn("MyBitmap", "fromURI: " + from + ": empty scheme in " + uri.toString());
			else
			{
				// Filled only by branches that end in a file read after the scheme checks;
				// branches that decode directly leave it null.
				String path = null;					
				// The host selects contacts handling for content URIs and is the package name for
				// android.resource URIs.
				String authority = uri.getHost();

				if (scheme.equals("file"))
				{
					path = uri.getPath();
					if (TextUtils.isEmpty(path))
					{
						// Reset to null so that the file read after the scheme checks is skipped.
						path = null;
						AppLog.warn("MyBitmap", "fromURI: " + from + ": empty path for file uri " + uri.toString());
					}
				}
				else if (scheme.equals("ibuffer"))
				{
					// Yields a bitmap only while the service runs; otherwise the result stays
					// null.
					if (ExecuteService.isRunning())
						retBitmap = ExecuteService.getBufferBitmap(true);
				}
				else if (scheme.equals("asset"))
				{
					path = uri.getPath();
				}
				else if (scheme.equals("content"))
				{
					// Contacts images are decoded at full size; maxWidth and maxHeight are not
					// applied in this branch.
					if (authority != null && authority.startsWith("com.android.contacts"))
					{
						try
						{
							InputStream is = context.getContentResolver().openAssetFileDescriptor(uri, "r").createInputStream();
							
							if (is == null)
								AppLog.warn("MyBitmap", "fromUri: no inputstream for " + uri);
							else
							{
								retBitmap = BitmapFactory.decodeStream(is);
								is.close();
							}
						}
						catch (SecurityException e)
						{
							AppLog.error("MyBitmap", "fromURI: permission denied for image " + uri);
						}
						catch (IOException e)
						{
							AppLog.info("MyBitmap", "fromUri" + from, e);
						}
					}
					else if (AppPrefs.sdkVersion() >= Build.VERSION_CODES.KITKAT)
					{
						try
						{
							InputStream is = context.getContentResolver().openInputStream(uri);
							
							if (is == null)
								AppLog.warn("MyBitmap", "fromURI: " + uri + ": couldn't get input stream");
							else
							{
								// A null result means the bounds pass saw no valid dimensions, so
								// decoding is skipped.
								BitmapFactory.Options options = BitmapUtil.getOptionsForBounds(is, maxWidth, maxHeight);
								
								// With no limits, the bounds pass never read the stream, so the
								// original stream is decoded as is.
								if (options != null)
								{
									// the bounds pass consumed the stream, open it again for decoding
									if (maxWidth != -1 && maxHeight != -1)
									{
										is.close();
										is = context.getContentResolver().openInputStream(uri);
										if (is == null)
											AppLog.warn("MyBitmap", "fromURI: " + uri + ": stream decode failed 2nd pass");
									}
									retBitmap = readStreamBitmap(is, options);
								}
								if (is != null)
									is.close();
							}
						}
						catch (SecurityException e)
						{
							AppLog.error("MyBitmap", "fromURI: permission denied for image " + uri);
						}						
						catch (IOException e)
						{
							AppLog.error("MyBitmap", "fromURI", e);
						}
					}
					else
					{
						// Before KitKat the URI is mapped to a file path, which then goes through
						// the size-limited file read below.
						path = ImageSelect.getPathFromUri(context.getContentResolver(), uri);							
						
						if (TextUtils.isEmpty(path))
						{
							AppLog.warn("MyBitmap", "fromURI: " + from + ": empty path for content uri " + uri.toString());
							path = null;
						}
					}
				}
				else if (scheme.equals("android.resource"))
				{
					retBitmap = readResourceBitmap(context, authority, uri.getLastPathSegment(), maxWidth, maxHeight, from);
				}
				else AppLog.warn("MyBitmap", "fromURI: " + from + ": unhandled scheme: " + scheme);

				// One shared file read serves the file, asset and pre-KitKat content branches.
				if (path != null)
					retBitmap = readFileBitmap(path, maxWidth, maxHeight); 
			}
		}
		
		return retBitmap;
	}
	
	/**
	 * Loads the other package's resources through the PackageManager and looks up which as a
	 * drawable name. Any exception, such as an unknown package, is logged and gives null.
	 */
	private static Bitmap readResourceBitmap(Context context, String packageName, String which, int maxWidth, int maxHeight, String from)
	{
		Bitmap bitmap = null;
		
		try
		{
			Resources res = context.getPackageManager().getResourcesForApplication(packageName);
		
			int id = res.getIdentifier(which, "drawable", packageName);
		
			bitmap = decodeResourceScaled(res, id, false, maxWidth, maxHeight);
		}
		catch (Exception e)
		{
			AppLog.error("MyBitmap", "readResourceBitmap: " + from + ": " + packageName + "/" + which, e);
		}
	
		return bitmap;
	}

	/**
	 * With both limits set, the first decode only fills outWidth and outHeight and returns null.
	 * Positive dimensions trigger a second, sampled decode, and matchDensity is forwarded to
	 * computeSampleOptions. Without limits, the first decode is the full one. If the bounds pass
	 * reports no size, the null from that pass is returned.
	 */
	public static Bitmap decodeResourceScaled(Resources resources, int id, boolean matchDensity, int maxWidth, int maxHeight)
	{
	    Bitmap bitmap = null;

	    BitmapFactory.Options options = new BitmapFactory.Options();
	    if (maxWidth != -1 && maxHeight != -1)
	    	options.inJustDecodeBounds = true;
	    bitmap = BitmapFactory.decodeResource(resources, id, options);
	    if (options.inJustDecodeBounds && (options.outWidth > 0) && (options.outHeight > 0))
		{
	    	options = computeSampleOptions(maxWidth, maxHeight, matchDensity, options);
	    	bitmap = BitmapFactory.decodeResource(resources, id, options);
		}

	    return bitmap;
	}
	
	/**
	 * Draws the original through a zero-saturation colour matrix onto a new RGB_565 bitmap of the
	 * same size. The original is not modified, and the result has no alpha channel because RGB_565
	 * has none.
	 */
	public static Bitmap toGrayscale(Bitmap bmpOriginal)
	{        
	    final int width = bmpOriginal.getWidth();
	    final int height = bmpOriginal.getHeight();
	    
	    final Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

	    final Canvas c = new Canvas(bmp);
	    final Paint paint = new Paint();
	    final ColorMatrix cm = new ColorMatrix();
	    
	    cm.setSaturation(0);
	    paint.setColorFilter(new ColorMatrixColorFilter(cm));
	    c.drawBitmap(bmpOriginal, 0, 0, paint);
	    
	    return bmp;
	}

	/**
	 * Sums red, green and blue into a brightness from 0 to 765. Pixels above threshold become
	 * white and the rest black. For example, with threshold 382, the pixel (200,100,50) sums to
	 * 350 and turns black. Pixels are read and written one at a time, so cost grows with pixel
	 * count.
	 */
	public static Bitmap threshold(Bitmap bmpOriginal, int threshold)
	{        
	    final int width = bmpOriginal.getWidth();
	    final int height = bmpOriginal.getHeight();
	    
	    final Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
	    
		int col = 0;
		
        for (int x = 0; x < bmpOriginal.getWidth(); x++)
            for (int y = 0; y < bmpOriginal.getHeight(); y++)
        	{
                int brightness = 0;
                final int pixel = bmpOriginal.getPixel(x, y);
                
        		brightness += Color.red(pixel);
        		brightness += Color.green(pixel);
        		brightness += Color.blue(pixel);
        		
        		col = brightness > threshold ? 0xff : 0; 
        		bmp.setPixel(x, y, Color.argb(0xff, col, col, col));
        	}
	    
	    return bmp;
	}

	// channel: 0 alpha, 1 red, 2 green, 3 blue
	public static Bitmap adjustChannel(Bitmap bmpOriginal, int channel, boolean set, int n)
	{        
	    // Copies each pixel into a new RGB_565 bitmap and changes one channel. With set true that
	    // channel becomes n; with set false n is added and the sum is capped at 255, so red 200
	    // plus 100 gives 255. Any channel value outside 0 to 3 matches no case and leaves every
	    // output pixel as created.
	    final int width = bmpOriginal.getWidth();
	    final int height = bmpOriginal.getHeight();
	    
	    final Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
	    
        for (int x = 0; x < bmpOriginal.getWidth(); x++)
            for (int y = 0; y < bmpOriginal.getHeight(); y++)
        	{
                final int pixel = bmpOriginal.getPixel(x, y);
        		final int r = Color.red(pixel);
        		final int g = Color.green(pixel);
        		final int b = Color.blue(pixel);
        		final int a = Color.alpha(pixel);

        		switch (channel)
        		{
        		case 1:
                    bmp.setPixel(x, y, set ? Color.argb(a, n, g, b) : Color.argb(a, Math.min(r + n, 255), g, b));
        			break;
        		case 2:
                    bmp.setPixel(x, y, set ? Color.argb(a, r, n, b) : Color.argb(a, r, Math.min(g + n, 255), b));
        			break;
        		case 3:
                    bmp.setPixel(x, y, set ? Color.argb(a, r, g, n) : Color.argb(a, r, g, Math.min(b + n, 255)));
        			break;
        		case 0:
                    bmp.setPixel(x, y, set ? Color.argb(n, r, g, b) : Color.argb(Math.min(a + n, 255), r, g, b));
        			break;
        		
        		}
        	}
	    
	    return bmp;
	}
    
	// simple, will crash if not a bitmap drawable
	
	public static Bitmap drawableToBitmap(Drawable drawable)
	{
		// Returns the bitmap the drawable itself holds, not a new one, so recycling the result
		// affects the drawable too.
		Bitmap b = null;
		
		try
		{
			b = ((BitmapDrawable)drawable).getBitmap();
		}
		catch (OutOfMemoryError e)
		{
			AppLog.error("MyBitmap", "drawableToBitmap", e);
		}
		
		return b;
	}
	
	// always uses the drawable's intrinsic size
	
	private static Bitmap drawableToBitmapDims(Drawable drawable, int width, int height)
	{
	    // Renders the drawable into a new ARGB_8888 bitmap. Setting the bounds to the full canvas
	    // makes it fill the bitmap, since a drawable draws only within its bounds.
	    Bitmap bitmap = null;
	    
	    try
	    {
	    	bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
	    	Canvas canvas = new Canvas(bitmap);
	    	drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	    	drawable.draw(canvas);
	    }
		catch (OutOfMemoryError e)
		{
			AppLog.error("MyBitmap", "drawableToBitmap(int,int)", e);
		}
	       
	    return bitmap;
	}
	
	public static Bitmap drawableToBitmapAuto(Drawable drawable)
	{
		// The -1 dimensions have no effect because drawableToBitmapDims sizes from the drawable.
		return drawableToBitmapDims(drawable, -1, -1);
	}
    
	/**
	 * Decodes with the given options and logs out-of-memory and other exceptions, returning null.
	 * The stream is not closed here; the caller keeps ownership of it.
	 */
	private static Bitmap readStreamBitmap(InputStream istream, BitmapFactory.Options options)
	{
		Bitmap bitmap = null;
		
	    try
	    {
	    	bitmap = BitmapFactory.decodeStream(istream, null, options);
	    }
	    catch (OutOfMemoryError e)
	    {
	    	AppLog.error("MyBitmap", "readISBitmap: out of memory");
	    }
	    catch (Exception e)
	    {
	    	AppLog.error("MyBitmap", "readISBitmap:" + e.toString());
	    }
	    
	    return bitmap;
	}
	
	/**
	 * Uses the same two-pass decode as decodeResourceScaled but reads from a path and never
	 * matches density. Errors of any kind are logged and give null.
	 */
	public static Bitmap readFileBitmap(String path, int maxWidth, int maxHeight)
	{
		Bitmap bitmap = null;
		
	    try
	    {
	        BitmapFactory.Options options = new BitmapFactory.Options();
		    if (maxWidth != -1 && maxHeight != -1)
		    	options.inJustDecodeBounds = true;
		    bitmap = BitmapFactory.decodeFile(path, options);
		    if (options.inJustDecodeBounds && (options.outWidth > 0) && (options.outHeight > 0))
			{
		    	options = computeSampleOptions(maxWidth, maxHeight, false, options);
				bitmap = BitmapFactory.decodeFile(path, options);
			}
	    }
	    catch (OutOfMemoryError e)
	    {
	    	AppLog.error("MyBitmap", "readSDBitmap: " + path + ": out of memory");
	    }
	    catch (Exception e)
	    {
	    	AppLog.error("MyBitmap", "readSDBitmap: " + path + ": " + e.toString());
	    }
	    
	    return bitmap;
	}
	
	/**
	 * Limits must be positive, because they are used as divisors. Integer division on the longer
	 * side gives the sample size, so 4000x3000 against 1000x1000 gives 4 and decodes at 1000x750,
	 * while 1900 against 1000 gives 1 and no reduction. A result of 0 acts like 1 in the decoder.
	 */
	private static BitmapFactory.Options computeSampleOptions(int reqWidth, int reqHeight, boolean matchDensity, BitmapFactory.Options options)
	{
		if ( (options.outWidth > reqWidth) || (options.outHeight > reqHeight) )
	    {
			float f;
			
			if (options.outWidth > options.outHeight)
	    		f = options.outWidth / reqWidth;
			else f = options.outHeight / reqHeight;

				BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
		    	sampleOptions.inSampleSize = (int)f;
		    	// Copying the bounds pass's inTargetDensity into both density fields keeps the
		    	// sampled decode from being rescaled for screen density.
		    	if (matchDensity)
		    	{
		    		sampleOptions.inTargetDensity = options.inTargetDensity;
		    		sampleOptions.inDensity = options.inTargetDensity;
		    	}
		    	options = sampleOptions;
			}
		    // An image within the limits keeps its bounds-pass options, and clearing this flag
		    // makes the next decode load full pixels.
		    options.inJustDecodeBounds = false;

	    return options;
	}

	/**
	 * With both limits set, this reads the stream in bounds-only mode, which consumes it; that is
	 * why fromUri reopens the stream. It returns sampled options, or null when the reported size
	 * is not positive. Without limits it returns default options and leaves the stream unread.
	 */
	private static BitmapFactory.Options getOptionsForBounds(InputStream istream, int maxWidth, int maxHeight)
	{
	    BitmapFactory.Options options = new BitmapFactory.Options();

		if (maxWidth != -1 && maxHeight != -1)
		{
		    try
			{
		    	options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(istream, null, options);
	
				if ( (options.outWidth > 0) && (options.outHeight > 0) )
					options = computeSampleOptions(maxWidth, maxHeight, false, options);
				else
				{
					AppLog.warn("MyBitmap", "gisbo: bad dims: " + options.outWidth + "x" + options.outHeight);
					options = null;
				}
			}
			catch (Exception e)
			{
			    AppLog.error("MyBitmap", "gisbo: " + e.toString());
			}				
		}

		return options;
	}

	/**
	 * Returns the cache/image folder under AppPrefs' external storage directory, or null if that
	 * directory is unavailable or ensureDir reports failure.
	 */
	public static java.io.File getImageCacheDir()
	{
		java.io.File imgDir = null;
		
		java.io.File dir = AppPrefs.getExternalStorageDir();
		if (dir == null)
			AppLog.warn("MyBitmap", "failed to get SD dir");
		else
		{
			java.io.File cacheDir = new java.io.File(dir, "cache/image");
			if (AppPrefs.ensureDir(cacheDir))
				imgDir = cacheDir;
		}
		
		return imgDir;
	}
	
	/**
	 * The default is PNG, which also covers a missing extension. A jpg or jpeg extension in any
	 * case gives JPEG. WEBP is chosen only when CompressFormat has more than two constants,
	 * meaning the platform offers formats beyond JPEG and PNG.
	 */
	public static ImageFormat getFormatForFile(java.io.File file)
	{
		final String extension = AppUtil.getFileExtension(file.getName(), false);
		
		ImageFormat imageFormat = ImageFormat.PNG;

		if (!TextUtils.isEmpty(extension))
		{
			if (isJpegExtension(extension))
				imageFormat = ImageFormat.JPEG;	
			else if ((Bitmap.CompressFormat.values().length > 2) && extension.toLowerCase().equals("webp"))
				imageFormat = ImageFormat.WEBP;
		}
		
		return imageFormat;
	}
	
	/**
	 * The parent directory must already exist, since it is not created here. The image is
	 * compressed into memory and then written in one call. ImageFormat names must match
	 * CompressFormat constants, because valueOf throws on a name it does not know. PNG ignores
	 * imageQuality.
	 */
	public static boolean saveBitmap(Bitmap bitmap, java.io.File file, ImageFormat imageFormat, int imageQuality)
	{
		boolean saved = false;
		
		if (!file.getParentFile().exists())
			AppLog.warn("MyBitmap", "dir not exist: " + file.getParentFile());
		else
		{
	        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
	        bitmap.compress(Bitmap.CompressFormat.valueOf(imageFormat.toString()), imageQuality, bos);
	        
	        final byte[] bytes = bos.toByteArray();
	        
	        if (bytes == null)
	        	AppLog.warn("MyBitmap", "null data from app bitmap");
	        else
	        {
	        	saved = AppUtil.writeBytes(bytes, file);
	        }
		}
			
		return saved;
	}
	
	public static boolean isUriResolvable(Uri uri)
	{
		boolean resolvable = false;
		
		if (uri != null)
		{
			String scheme = uri.getScheme();
	
			if (TextUtils.isEmpty(scheme))
			{
				AppLog.warn("MyBitmap", "uriResolvable: empty scheme in " + uri.toString());
			}
			else
			{
				String path = null;
				resolvable = true;
				
				if (scheme.equals("file"))
				{
					path = uri.getPath();
					if (TextUtils.isEmpty(path))
					{
						resolvable = false;
						AppLog.warn("MyBitmap", "uriResolvable: empty path for file uri " + uri.toString());
					}
				}
				
				if (resolvable && path != null)
					resolvable &= (new java.io.File(path)).exists();
			}
		}
		
		return resolvable;
	}
	
	/**
	 * Matching ignores case, so "JPG" counts. The extension must not be null.
	 */
	public static boolean isJpegExtension(String extension)
	{
		return AppPrefs.indexOf(extension.toLowerCase(), java.util.Arrays.asList(jpegExtensions)) != -1;
	}

	/**
	 * Scales up without filtering so both sides reach their minimum, keeps the aspect ratio and
	 * never shrinks. For 100x200 with minimum 300x300, width needs 3x and height 1.5x, so width
	 * becomes 300 and height 300/0.5 = 600. Sizes are truncated to int. On success the input is
	 * recycled; on out-of-memory it is returned unchanged.
	 */
	public static Bitmap resizeBitmapToMin(Bitmap bitmap, int minWidth, int minHeight)
	{
		final int width = bitmap.getWidth();
		final int height = bitmap.getHeight();

		Bitmap b = bitmap;
		
		float ratio = (float)width / (float)height;
		
		final float widthShortfall = (float)minWidth - (float)width; 
		final float heightShortfall = (float)minHeight - (float)height;
		
		int newWidth = width, newHeight = height;
		
		// When both sides are short, the side that must grow by the larger factor is set to its
		// minimum and the other follows by ratio.
		if (widthShortfall > 0 && heightShortfall > 0)
		{
			if ((float)minWidth / (float)width > (float)minHeight / (float)height)
			{
				newWidth = minWidth;
				newHeight = (int)((float)newWidth / ratio);
			}
			else
			{
				newHeight = minHeight;
				newWidth = (int)((float)newHeight * ratio);
			}
		}
		else if (widthShortfall > 0)
		{
			// Only width is short, so 100x400 with minimum 200x100 becomes 200x800.
			newWidth = minWidth;
			newHeight = (int)((float)newWidth / ratio);
		}
		else if (heightShortfall > 0)
		{
			newHeight = minHeight;
			newWidth = (int)((float)newHeight * ratio);
		}

		AppLog.info("MyBitmap", "resizeBitmapToMin: old: " + width + "x" + height + "(" + ratio + ") min " + minWidth + "x" + minHeight + " new " + newWidth + "x" + newHeight + "(" + ((float)newWidth / (float)newHeight)  + ")");
		
		if (newWidth != width || newHeight != height)
		{
			Bitmap newBitmap = null;

			try
			{
				newBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
				AppLog.info("MyBitmap", "created new bitmap size " + newBitmap.getWidth() + "x" + newBitmap.getHeight());
			}
			catch (OutOfMemoryError e)
			{
				AppLog.warn("MyBitmap", "resizeBitmap: oom");
			}
			
			if (newBitmap != null)
			{
				// The input becomes unusable from here, so callers must keep only the returned
				// bitmap.
				bitmap.recycle();
				b = newBitmap;
			}
		}
		
		return b;
	}

	/**
	 * Centre crop: 600x400 to 300x300 gives offsets 150 and 50. When both offsets are zero the
	 * input is returned as is. After a successful crop the input is recycled and the new bitmap
	 * returned; on out-of-memory the input comes back untouched.
	 */
	public static Bitmap cropToDims(Bitmap bitmap, int width, int height)
	{
		final int oldWidth = bitmap.getWidth();
		final int oldHeight = bitmap.getHeight();

		int widthOffset = (oldWidth > width) ? (oldWidth - width) / 2 : 0;
		int heightOffset = (oldHeight > height) ? (oldHeight - height) / 2 : 0;
		
		Bitmap b = null;
		
		if (widthOffset != 0 || heightOffset != 0)
		{
			AppLog.info("MyBitmap", "crop bitmap " + oldWidth + "x" + oldHeight + " to " + width + "x" + height);
			
			try
			{
				b = Bitmap.createBitmap(bitmap, widthOffset, heightOffset, width, height);
			}
			catch (final OutOfMemoryError e)
			{
				AppLog.warn("MyBitmap", "cropBitmapToDims: oom");
			}
			
			if (b != null)
				bitmap.recycle();
		}
		
		return (b == null) ? bitmap : b;
	}	
}
