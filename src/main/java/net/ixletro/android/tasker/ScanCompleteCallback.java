package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Message;

/**
 * Ends CameraProxy's action once the saved photo's media scan is done (message 0) or has timed
 * out (message 1). The photo is saved either way, so both end it with None.
 */
class ScanCompleteCallback extends Handler {

    private final CameraProxy cameraProxy;

    ScanCompleteCallback(CameraProxy cameraProxy) {
        // The no-argument Handler binds to the creating thread's Looper, so it must be built on a
        // thread that has one.
        super();
        this.cameraProxy = cameraProxy;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any message other than 0 is treated as a timeout.
        cameraProxy.signalAndFinish(msg.what == 0 ? "scanned" : "scanTimeout", ActionResult.None);
    }
}
