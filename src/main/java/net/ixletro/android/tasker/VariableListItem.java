package net.ixletro.android.tasker;

/**
 * One row of the variable list: the variable's name.
 */
public final class VariableListItem {

    /**
     * Final: a row never changes the variable it names.
     */
    public final String name;

    public VariableListItem(String name) {
        this.name = name;
    }
}
