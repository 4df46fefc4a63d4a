package net.ixletro.android.tasker;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The state editor's BLE scanner: runs an LE scan whose hits come back through its handler, on
 * the main thread, to the editor's pick list.
 */
final class MyLeScanCallback {

    private static final String TAG = "BTLE";

    final StateEdit owner;
    /**
     * Bound to the main looper, so owner.onDeviceFound runs on the main thread whatever thread
     * reports the scan.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message m) {
            // Messages with no device in their data are dropped.
            BluetoothDevice device = m.getData().getParcelable(BluetoothDevice.EXTRA_DEVICE);
            if (device != null)
                owner.onDeviceFound(device);
        }
    };
    private final BtleScanCallback callback = new BtleScanCallback(this, handler);
    private BluetoothAdapter adapter;

    MyLeScanCallback(StateEdit owner) {
        this.owner = owner;
    }

    /** Starts the scan; false, logged, when there is no adapter or LE scan. */
    boolean start() {
        if (!BluetoothHelper.hasGetDefaultAdapter() || !BluetoothHelper.hasLeScan()) {
            AppLog.warn(TAG, "start: no LE scan");
            return false;
        }
        adapter = BluetoothHelper.getDefaultAdapter();
        if (adapter == null || !BluetoothHelper.startLeScan(adapter, callback)) {
            AppLog.warn(TAG, "start: scan not started");
            // Reset so that stop() does not try to stop a scan that never began.
            adapter = null;
            return false;
        }
        return true;
    }

    void stop() {
        if (adapter != null)
            BluetoothHelper.stopLeScan(adapter, callback);
        // stop may be called again or before start; with adapter null nothing is sent.
        adapter = null;
    }
}
