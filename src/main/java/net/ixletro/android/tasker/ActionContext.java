package net.ixletro.android.tasker;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The project's tasks, as the scope for variable names and checks.
 */
public class ActionContext {

    /** Scope value standing for every task of the project. */
    public static final int ALL_SCOPES = -2;

    private final List tasks;

    public ActionContext(List tasks) {
        this.tasks = tasks;
    }

    /** The global variable names the tasks of the scope use; ALL_SCOPES for the whole project. */
    public Set getVarNames(int scope, boolean builtins) {
        Set names = new HashSet();
        // ALL_SCOPES as the second scope leaves taskScope as the only filter.
        addTaskVarNames(scope, ALL_SCOPES, names);
        if (!builtins) {
            // Built-ins are dropped from a copy when not wanted.
            Set kept = new HashSet();
            for (Object name : names)
                if (!TaskerVariables.isBuiltIn((String) name))
                    kept.add(name);
            names = kept;
        }
        return names;
    }

    /**
     * Adds the global names used by the tasks of taskScope (all tasks for ALL_SCOPES) to names;
     * scope other than ALL_SCOPES narrows to tasks that are in both.
     */
    public void addTaskVarNames(int taskScope, int scope, Set names) {
        for (Object t : tasks) {
            ExecutionContext task = (ExecutionContext) t;
            int s = task.getTaskScope();
            // A task is included only if it passes both filters; a name used by several tasks
            // appears once in the set.
            if ((taskScope == ALL_SCOPES || s == taskScope) && (scope == ALL_SCOPES || s == scope))
                task.addVarNames(false, names, false, true, true);
        }
    }
}
