/*
 * Reads and writes plain text on the system clipboard. Both public text methods first obtain the
 * manager through getClipboardManager, which retries through a looper workaround when the first
 * lookup throws. setClipText reads the current text through getClipText when appending, so it
 * fetches the manager twice.
 */
package net.ixletro.android.tasker;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public abstract class ClipboardUtil
{
 	public static ClipboardManager getClipboardManager(Context context)
 	{
		ClipboardManager cm = null;
		
		try
		{
			cm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
		}
		catch (Exception e)
		{
			// On failure a Looper is prepared and the lookup is retried through ServiceLocator.
			AppLog.info("MyClip", "getClipText: try looper workaround");
			
			AppUtil.prepareLooper();

			cm = (ClipboardManager)ServiceLocator.getService(context, Context.CLIPBOARD_SERVICE, "MyClip", "getMan");
		}
		
		return cm;
 	}

	public static boolean setClipText(Context context, String text, ClipAppendMode clipAppendMode)
	{
		boolean ok = false;
		
		final ClipboardManager clipboard = getClipboardManager(context);

		if (clipboard != null)
		{
			// A missing clip counts as empty, so AppendWithNewline on an empty clipboard with "b"
			// stores "\nb", and on existing "a" it stores "a\nb".
			if (clipAppendMode != ClipAppendMode.None)
			{
				String existingText = getClipText(context);
				
				if (existingText == null)
					existingText = "";
				
				if (clipAppendMode == ClipAppendMode.AppendWithNewline)
					text = existingText + "\n" + text;
				else
					text = existingText + text;
			}
						
			// The new clip replaces the primary clip. true means only that a manager was obtained.
			ClipData clip = ClipData.newPlainText(AppConstants.LABEL, text);
			clipboard.setPrimaryClip(clip);
			ok = true;
		}
		
		return ok;
	}
	
	/**
	 * Only the first item is read, coerced to text. Null comes back if there is no manager, no
	 * clip or no items.
	 */
	public static String getClipText(Context context)
	{
		String clipText = null;

		ClipboardManager clipboard = getClipboardManager(context);

		if (clipboard != null)
		{		
			ClipData clip = clipboard.getPrimaryClip();
			if (clip != null)
			{
				if (clip.getItemCount() > 0)
				{
					ClipData.Item item = clip.getItemAt(0);
					CharSequence charSequence = item.coerceToText(context);
	
					if (charSequence != null)
						clipText = charSequence.toString();
				}
			}
		}

		return clipText;
	}
}
