package net.ixletro.android.tasker;

/**
 * Enabled state of a component, in the order of PackageManager's COMPONENT_ENABLED_STATE_ values,
 * so a state's ordinal is its PackageManager value.
 */
public enum ComponentState {
    /**
     * The order must not change: each ordinal is read as a PackageManager value, 0 for Default
     * through 4 for DisabledUntilUsed.
     */
    Default,
    Enabled,
    Disabled,
    DisabledUser,
    DisabledUntilUsed
}
