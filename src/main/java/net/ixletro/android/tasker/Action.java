package net.ixletro.android.tasker;

import java.util.ArrayList;
import java.util.List;

/**
 * One action of a task: its code, its arguments (ActionArg for text, CodeParam for numbers) and
 * the conditions (ParamPair) it runs under. Stored form: "code" and the text arguments under
 * indexed keys "arg0", "arg1", ...
 */
public class Action {

    private final int code;
    private final List args;
    private final List conditions;

    public Action(BundleWrapper data) {
        code = data.getInt("code");
        args = new ArrayList();
        for (int i = 0; data.has(BundleWrapper.indexedKey("arg", i)); i++)
            args.add(new ActionArg(data.getString(BundleWrapper.indexedKey("arg", i))));
        conditions = new ArrayList();
    }

    public Action(int code, List args, List conditions) {
        this.code = code;
        this.args = args;
        this.conditions = conditions == null ? new ArrayList() : conditions;
    }

    public int getCode() {
        return code;
    }

    /** Argument i as a string argument (holding null when there is none). */
    public ActionArg getArg(int i) {
        ActionArg arg = i < args.size() ? getStringArg(i) : null;
        return arg == null ? new ActionArg(null) : arg;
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
