package net.ixletro.android.tasker;

/**
 * Variable info fields (constants only: the switch maps name them).
 */
public enum VariableInfoField {
    /**
     * The only field; renaming it changes what the switch maps name.
     */
    Length
}
