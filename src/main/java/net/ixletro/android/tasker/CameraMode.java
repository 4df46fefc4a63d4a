package net.ixletro.android.tasker;

/**
 * The camera mode lists CameraProxy.getSupportedModes can report.
 */
public enum CameraMode {
    /**
     * CameraProxy.getSupportedModes reports one list per constant.
     */
    Flash,
    Focus,
    Scene,
    White
}
