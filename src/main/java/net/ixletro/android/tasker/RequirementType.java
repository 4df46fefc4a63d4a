package net.ixletro.android.tasker;

/**
 * The kinds of need an item can have.
 */
public enum RequirementType {
    /**
     * The constant names appear in Requirement.toString, as the "type target" text.
     */
    ConditionPlugin, ActionPlugin, EventPlugin, App, Scene
}
