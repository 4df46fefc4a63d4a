package net.ixletro.android.tasker;

/**
 * What a timer widget tap did to the task's timer.
 */
public enum TimerAction {
    /**
     * Stored by name; renaming one makes TimerState.load throw on saved timers.
     */
    Paused,
    Reset,
    Restarted,
    Started
}
