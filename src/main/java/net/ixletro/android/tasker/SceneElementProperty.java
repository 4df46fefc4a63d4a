package net.ixletro.android.tasker;

/**
 * Properties of a scene element (constants only: the switch maps name them).
 */
public enum SceneElementProperty {
    /**
     * The switch maps refer to these names, so a rename must be made there too.
     */
    Value, Position, Size, Visibile
}
