package net.ixletro.android.tasker;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.LinkedList;
import java.util.Queue;

/**
 * A USB device opened for writing: the first interface with a bulk OUT endpoint is claimed and
 * what is written goes out through a UsbTransferThread.
 */
public class UsbPort {

    private static final String TAG = "UsbPort";

    UsbDeviceConnection deviceConnection;
    UsbEndpoint endpoint;
    /** Data waiting to be sent; also the lock for it. */
    final Queue<byte[]> outputQueue = new LinkedList<byte[]>();
    private UsbInterface usbInterface;
    private UsbTransferThread thread;

    /**
     * Opens the device and starts the writer. False, logged, when the app has no permission for
     * the device (asked through UsbManager.requestPermission), it cannot be opened or it has no
     * bulk OUT endpoint.
     */
    public boolean open(Context context, UsbDevice device) {
        // A null manager means the service could not be had.
        UsbManager manager = (UsbManager) ServiceLocator.getService(context, Context.USB_SERVICE, TAG, "open");
        if (manager == null)
            return false;
        if (!manager.hasPermission(device)) {
            AppLog.warn(TAG, "open: no permission for " + device.getDeviceName());
            return false;
        }
        deviceConnection = manager.openDevice(device);
        if (deviceConnection == null) {
            AppLog.warn(TAG, "open: cannot open " + device.getDeviceName());
            return false;
        }
        // The search stops at the first bulk OUT endpoint whose interface can be claimed. Claiming
        // with force true detaches any kernel driver; an interface whose claim fails is skipped
        // and the search goes on.
        for (int i = 0; i < device.getInterfaceCount() && endpoint == null; i++) {
            UsbInterface intf = device.getInterface(i);
            for (int j = 0; j < intf.getEndpointCount() && endpoint == null; j++) {
                UsbEndpoint ep = intf.getEndpoint(j);
                if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && ep.getDirection() == UsbConstants.USB_DIR_OUT
                        && deviceConnection.claimInterface(intf, true)) {
                    usbInterface = intf;
                    endpoint = ep;
                }
            }
        }
        if (endpoint == null) {
            AppLog.warn(TAG, "open: no bulk OUT endpoint on " + device.getDeviceName());
            // Closed here, so a failed open leaves no connection behind.
            deviceConnection.close();
            deviceConnection = null;
            return false;
        }
        // The writer starts only once the endpoint and claimed interface are set.
        thread = new UsbTransferThread(this);
        thread.start();
        return true;
    }

    /** Queues the data for sending. */
    public void write(byte[] data) {
        // Data written before open, or after a failed one, still queues; the queue has no limit.
        synchronized (outputQueue) {
            outputQueue.add(data);
        }
    }

    /** Stops the writer once its current entry is sent and releases the device. */
    public void close() {
        // Does nothing when open never succeeded.
        if (thread == null)
            return;
        thread.stopRequested = true;
        thread.interrupt();
        try {
            // Joining first means the interface is released only after the writer has ended.
            thread.join();
        } catch (InterruptedException e) {
            AppLog.warn(TAG, "close: interrupted");
        }
        thread = null;
        // Reached even when the join was interrupted.
        deviceConnection.releaseInterface(usbInterface);
        deviceConnection.close();
    }
}
