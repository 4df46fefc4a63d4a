package net.ixletro.android.tasker;

/**
 * What happens to a shown scene, as its host activity reports it.
 */
public enum SceneEvent {
    /**
     * SceneEventListener acts only on Resume and ignores the others.
     */
    Create, Resume, Pause, LowMemory, SaveInstanceState
}
