package net.ixletro.android.tasker;

import java.util.ArrayList;
import java.util.List;

/**
 * One action of a task: its arguments (ActionArg for text, CodeParam for numbers) and the
 * conditions (ParamPair) it runs under.
 */
public class Action {

    private final List args;
    private final List conditions;

    public Action(List args, List conditions) {
        this.args = args;
        this.conditions = conditions == null ? new ArrayList() : conditions;
    }

    public int getArgCount() {
        return args.size();
    }

    /** 1 for a text argument, 0 for a number. */
    public int getArgType(int i) {
        return args.get(i) instanceof ActionArg ? 1 : 0;
    }

    /** The text argument at i, null when it is a number. */
    public ActionArg getStringArg(int i) {
        Object arg = args.get(i);
        return arg instanceof ActionArg ? (ActionArg) arg : null;
    }

    public CodeParam getParamArg(int i) {
        return (CodeParam) args.get(i);
    }

    public boolean hasConditions() {
        return !conditions.isEmpty();
    }

    public Iterable getConditions() {
        return conditions;
    }
}
