package net.ixletro.android.tasker;

/**
 * How a proxy activity (CameraProxy) ended the action it was started for.
 */
public enum ActionResult {
    /**
     * None is the ordinary end: neither an error nor an abort.
     */
    None,
    Error,
    Abort
}
