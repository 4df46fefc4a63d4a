package net.ixletro.android.tasker;

import android.os.Bundle;

import java.util.List;
import java.util.Set;

/**
 * A task: its actions and the scope (project) it belongs to.
 */
public class ExecutionContext {

    private final int taskScope;
    private final List actions;

    public ExecutionContext(int taskScope, List actions) {
        this.taskScope = taskScope;
        this.actions = actions;
    }

    public int getTaskScope() {
        return taskScope;
    }

    /**
     * Adds the variable names the actions use (arguments and conditions) to names, or with
     * checkMonitored records the monitored built-ins they use instead. The last flag has no use
     * here: names are always read from arguments and conditions.
     */
    public void addVarNames(boolean checkMonitored, Set names, boolean locals, boolean builtins, boolean withConditions) {
        for (Object action : actions)
            TaskerVariables.collectParamVarsOrClear((Action) action, checkMonitored, names, locals, builtins);
    }

    /** Stores a local variable of a running task. */
    public static void putLocal(Bundle locals, String name, String value) {
        locals.putString(name, value);
    }
}
