package net.ixletro.android.tasker;

/**
 * The animation a scene window enters and leaves with; System keeps the platform's own. Stored
 * by ordinal (SceneActivity.storeSceneArgs), so new constants go at the end.
 */
public enum SceneTransitionType {
    /**
     * Reordering or removing a constant changes which transition stored scenes load with.
     */
    System, Fade, Slide
}
