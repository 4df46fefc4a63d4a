package net.ixletro.android.tasker;

/**
 * Which project a scene's tasks are looked up in (SceneUtils.isMode).
 */
public enum TaskMode {
    /**
     * SceneUtils starts in Normal.
     */
    Normal, Passive
}
