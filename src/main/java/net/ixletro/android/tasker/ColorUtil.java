/*
 * Converts between ARGB ints and hex colour strings. The hash sign is optional on input.
 */
package net.ixletro.android.tasker;

import android.graphics.Color;
import android.text.TextUtils;

public final class ColorUtil {
	/**
	 * Pads each channel to two digits and uppercases the result, so it always has eight hex
	 * digits, alpha first. 0xFF0A00FF gives "#FF0A00FF".
	 */
	public static String colorToHex(int color) {
		String colorAlpha = Integer.toHexString(Color.alpha(color));
		String colorRed = Integer.toHexString(Color.red(color));
		String colorGreen = Integer.toHexString(Color.green(color));
		String colorBlue = Integer.toHexString(Color.blue(color));
		StringBuilder sb = new StringBuilder();
		sb.append("#");
		for (String part : new String[] { colorAlpha, colorRed, colorGreen, colorBlue })
		{
			if (part.length() == 1)
				sb.append("0");
			sb.append(part);
		}
		return sb.toString().toUpperCase();
	}

	/**
	 * Valid means Color.parseColor accepts the string once a hash is added. The argument must not
	 * be null.
	 */
	public static boolean isValidColor(String hexColor) {
		try
		{
			Color.parseColor(ensureHashPrefix(hexColor));
		}
		catch (IllegalArgumentException e)
		{
			return false;
		}
		return true;
	}

	public static int parseColor(String hexColor) {
		// Integer.MIN_VALUE is returned for empty or unparsable input; unparsable input is also
		// logged.
		int color = Integer.MIN_VALUE;
		if (!TextUtils.isEmpty(hexColor))
		{
			String hc = ensureHashPrefix(hexColor);
			try
			{
				color = Color.parseColor(hc);
			}
			catch (IllegalArgumentException e)
			{
				AppLog.warn("MC", "bad hex colour: " + hc);
			}
		}
		return color;
	}

	private static String ensureHashPrefix(String colorSpec) {
		if (!colorSpec.startsWith("#")) colorSpec = "#" + colorSpec;
		return colorSpec;
	}
}
