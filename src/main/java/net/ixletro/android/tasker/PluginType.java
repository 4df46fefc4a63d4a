package net.ixletro.android.tasker;

/**
 * Kinds of installed plugins.
 */
public enum PluginType {
    /**
     * NameUtils tests for Condition only; any other value gets the action plugin intent.
     */
    Condition,
    Action
}
