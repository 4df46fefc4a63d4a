package net.ixletro.android.tasker;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A task: its name, the scope (project) it belongs to and its actions in order. Stored form:
 * "id", "name", "scope" and the actions under indexed keys "act0", "act1", ...
 */
public class ExecutionContext {

    private final String name;
    private final int taskScope;
    private final List<Action> actions;

    public ExecutionContext(BundleWrapper data) {
        name = data.getString("name");
        taskScope = data.getInt("scope");
        actions = new ArrayList<Action>();
        for (int i = 0; data.has(BundleWrapper.indexedKey("act", i)); i++)
            actions.add(new Action(data.getBundle(BundleWrapper.indexedKey("act", i))));
    }

    public String getName() {
        return name;
    }

    public List<Action> getActions() {
        return actions;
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
        for (Action action : actions)
            TaskerVariables.collectParamVarsOrClear(action, checkMonitored, names, locals, builtins);
    }

    /** Stores a local variable of a running task. */
    public static void putLocal(Bundle locals, String name, String value) {
        locals.putString(name, value);
    }

    /** The state of the task's widget timer. */
    private final TimerState timerState = new TimerState();

    public TimerState timerState() {
        return timerState;
    }

    /** Where a run of the task starts (ExecuteService). */
    private int actionIndex = 0;

    /** A task made of actions, such as the actions to run after a scene event's task. */
    public ExecutionContext(String name, List<Action> actions) {
        this.name = name;
        this.taskScope = 0;
        this.actions = actions;
    }

    public void setActionIndex(int index) {
        actionIndex = index;
    }

    public int getActionIndex() {
        return actionIndex;
    }
}
