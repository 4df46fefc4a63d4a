package net.ixletro.android.tasker;

/**
 * How a scene is shown: as a sized dialog window, full window (with or without action bar),
 * full display, or as an overlay (which SceneActivity does not host).
 */
public enum SceneDisplayType {
    /**
     * Each NoTitle variant is the same full form without the action bar.
     */
    Dialog, DialogDimBehind, DialogBlurBehind, ActivityFullWindow, ActivityFullWindowNoTitle,
    ActivityFullDisplay, ActivityFullDisplayNoTitle, Overlay, OverlayBlocking
}
