package net.ixletro.android.tasker;

import android.hardware.Camera;

/**
 * A camera error ends CameraProxy's action with Error.
 */
class CameraErrorCallback implements Camera.ErrorCallback {

    private final CameraProxy cameraProxy;

    CameraErrorCallback(CameraProxy cameraProxy) {
        this.cameraProxy = cameraProxy;
    }

    @Override
    public void onError(int error, Camera camera) {
        AppLog.error("CameraProxy", "camera error " + error);
        // Ends the action with Error whatever the error code; the code is only logged.
        cameraProxy.signalAndFinish("camError", ActionResult.Error);
    }
}
