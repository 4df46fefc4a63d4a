/*
 * Receives each Bluetooth LE scan result and forwards the found device to a Handler as a message,
 * so it is handled on that Handler's thread rather than on the scan callback thread.
 */
package net.ixletro.android.tasker;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class BtleScanCallback implements BluetoothAdapter.LeScanCallback
{
	final MyLeScanCallback callback;
	final Handler handler;

	BtleScanCallback(MyLeScanCallback cb, Handler h)
	{
		callback = cb;
		handler = h;
	}

	@Override
	public final void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord)
	{
		AppLog.log("BTLE", "scan: got device: " + device.getName() + " addr " + device.getAddress() + " type " + device.getType());
		// The device travels in the message's data Bundle under BluetoothDevice.EXTRA_DEVICE, and
		// the message's what field keeps its default of 0.
		Message m = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putParcelable(BluetoothDevice.EXTRA_DEVICE, device);
		m.setData(b);
		handler.sendMessage(m);
	}
}
