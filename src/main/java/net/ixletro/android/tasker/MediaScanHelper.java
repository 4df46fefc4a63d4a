/*
 * Starts a media scan for a file unless one is already pending for it, tracking open connections
 * in a shared map that MediaScanClient clears on completion.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Handler;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class MediaScanHelper
{
	static Map pendingScans = new HashMap();

	public static void scanFile(Context ctx, File file)
	{
		scanFileWithTimeout(ctx, file, 0, null);
	}
	
	public static void scanFileWithTimeout(Context ctx, File file, long msTimeout, Handler handler)
	{
		synchronized(pendingScans)
		{
			if (!pendingScans.containsKey(file))
			{
				// Message 1 is queued as a timeout after msTimeout ms and is removed when the scan
				// completes.
				if (handler != null)
					handler.sendEmptyMessageDelayed(1, msTimeout);

				MediaScannerConnection msc = new MediaScannerConnection(ctx, new MediaScanClient(file, handler));
				// The connection is stored before connect() so that onMediaScannerConnected can
				// look it up.
				pendingScans.put(file, msc);
				msc.connect();
			}
		}
	}
}
