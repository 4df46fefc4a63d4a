package net.ixletro.android.tasker;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Keeps CameraProxy's last screen orientation (degrees) up to date for the picture's rotation.
 */
class OrientationListener extends OrientationEventListener {

    private final CameraProxy cameraProxy;

    /**
     * rate is a SensorManager delay constant, passed on to the sensor.
     */
    OrientationListener(Context context, CameraProxy cameraProxy, int rate) {
        super(context, rate);
        this.cameraProxy = cameraProxy;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // Raw degrees from 0 to 359, or ORIENTATION_UNKNOWN (-1) when the device lies flat; stored
        // without rounding.
        cameraProxy.screenOrientation = orientation;
    }
}
