/*
 * Client for a single media scan: once connected it scans its file, and on completion it
 * disconnects, removes the file from the shared pending map, and notifies the handler.
 */
package net.ixletro.android.tasker;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;

import java.io.File;

final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient
{
	final File file;
	final Handler handler;

	MediaScanClient(File file, Handler handler)
	{
		this.file = file;
		this.handler = handler;
	}

	@Override
	public final void onMediaScannerConnected()
	{
		((MediaScannerConnection)MediaScanHelper.pendingScans.get(file)).scanFile(file.toString(), null);
	}

	@Override
	public final void onScanCompleted(String path, Uri uri)
	{
		AppLog.log("MMS", "scan complete: " + file);
		synchronized(MediaScanHelper.pendingScans)
		{
			((MediaScannerConnection)MediaScanHelper.pendingScans.get(file)).disconnect();
			MediaScanHelper.pendingScans.remove(file);
		}
		if (handler != null)
		{
			// Removes the timeout message 1 that scanFileWithTimeout queued, then sends message 0
			// to signal that the scan completed.
			handler.removeMessages(1);
			handler.sendEmptyMessage(0);
		}
	}
}
