package net.ixletro.android.tasker;

/**
 * The colour kinds of the condition markers in the action list.
 */
public enum ConditionKind {
    IfMatches,
    IfNotMatches,
    For
}
