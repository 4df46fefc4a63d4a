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
        this.data = data;
        name = data.getString("name");
        taskScope = data.getInt("scope");
        actions = new ArrayList<Action>();
        // Reading stops at the first missing index, so any "actN" after a gap is never loaded.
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
        // The given list itself is kept, not copied: edits through this task show in the caller's
        // list.
        this.actions = actions;
    }

    public void setActionIndex(int index) {
        actionIndex = index;
    }

    public int getActionIndex() {
        return actionIndex;
    }

    /** The stored form the task was read from (null for a made-up task). */
    private BundleWrapper data;

    public int getId() {
        return data.getInt("id");
    }

    public int getActionCount() {
        return actions.size();
    }

    public Action getActionAt(int index) {
        return actions.get(index);
    }

    public void addAction(int index, Action action) {
        actions.add(index, action);
    }

    /**
     * The openers of the blocks that hold action i, outermost first: 35 and 37 open a block, 43
     * splits an open 37 block and stays on the list until the block ends, 36 or 38 end the
     * innermost block. The flags are not told apart: every opener is returned.
     */
    public List<Action> getBlockActions(int i, boolean withOpeners, boolean withSplits, boolean nested) {
        List<Action> open = new ArrayList<Action>();
        // Only actions before i count; an i past the end scans the whole list.
        for (int j = 0; j < i && j < actions.size(); j++) {
            Action a = actions.get(j);
            if (ActionCodes.isBlockCode(a.getCode()))
                open.add(a);
            else if (ActionCodes.isBlockEnd(a.getCode())) {
                // Pops any 43 splits, then the opener under them, so an end closes its whole
                // block. For example, [35, 37, 43] plus an end leaves [35]. An end with nothing
                // open does nothing.
                while (!open.isEmpty() && open.remove(open.size() - 1).getCode() == 43) {
                }
            }
        }
        return open;
    }

    /** Moves action from so that it ends at index to. */
    public void moveItem(int from, int to) {
        // After the removal, to indexes the shorter list. For example, moving 1 to 3 in [a,b,c,d]
        // gives [a,c,d,b].
        actions.add(to, actions.remove(from));
    }

    /**
     * Moves the actions from..end-1 as one: back so that the first lands at to, forward so that the
     * last lands at to. A target inside the range moves nothing.
     */
    public void moveBlock(int from, int end, int to) {
        if (to >= from && to < end)
            return;
        // Copied first because subList is a view, and it is cleared on the next line.
        List<Action> block = new ArrayList<Action>(actions.subList(from, end));
        actions.subList(from, end).clear();
        // A forward target counts the list after removal. For example, from 2, end 4, to 5 inserts
        // at 4, so the last action lands at 5.
        actions.addAll(to < from ? to : to - block.size() + 1, block);
    }

    /** Writes the actions back into the stored form as "act0", "act1", ... (Action.store). */
    public void store() {
        // Old keys go first so that a shorter list leaves no stale "actN" behind.
        for (int i = 0; data.has(BundleWrapper.indexedKey("act", i)); i++)
            data.toBundle().remove(BundleWrapper.indexedKey("act", i));
        for (int i = 0; i < actions.size(); i++)
            data.put(BundleWrapper.indexedKey("act", i), actions.get(i).store(data.getVersion()));
    }
}
