package net.ixletro.android.tasker;

/**
 * App info fields (constants only: the switch maps name them).
 */
public enum TaskerInfoField {
    /**
     * Renaming a constant changes what the switch maps name.
     */
    ActionAvailable, EventAvailable, StateAvailable, TimerRemaining, Tasks, Profiles, Scenes, GlobalVars, LocalVars
}
