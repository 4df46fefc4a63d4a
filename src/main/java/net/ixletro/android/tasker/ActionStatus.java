package net.ixletro.android.tasker;

/**
 * How an action's last run ended.
 */
public enum ActionStatus {
    /**
     * A status of null, not one of these, means the action has not run.
     */
    OK,
    Disabled,
    Failed
}
