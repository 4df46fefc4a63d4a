package net.ixletro.android.tasker;

import java.util.ArrayList;
import java.util.List;

/**
 * One action of a task: its code, its arguments (ActionArg for text, CodeParam for numbers) and
 * the conditions (ParamPair) it runs under. Stored form: "code"; argument i under "arg" + i, a
 * string for text or a bundle whose "val" is the number's text form; condition i under "cond" + i,
 * a bundle of "left", "op" and "right".
 */
public class Action {

    private final int code;
    private final List args = new ArrayList();
    private final List conditions = new ArrayList();

    public Action(BundleWrapper data) {
        this.data = data;
        code = data.getInt("code");
        for (int i = 0; data.has(BundleWrapper.indexedKey("arg", i)); i++) {
            BundleWrapper param = data.getBundle(BundleWrapper.indexedKey("arg", i));
            if (param == null)
                args.add(new ActionArg(data.getString(BundleWrapper.indexedKey("arg", i))));
            else
                args.add(new CodeParam(param.getString("val")));
        }
        for (int i = 0; data.has(BundleWrapper.indexedKey("cond", i)); i++) {
            BundleWrapper cond = data.getBundle(BundleWrapper.indexedKey("cond", i));
            conditions.add(new ParamPair(cond.getString("left"), cond.getInt("op"), cond.getString("right")));
        }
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

    /** The stored form the action was read from. */
    private BundleWrapper data;

    public android.os.Bundle toBundle() {
        return data.toBundle();
    }

    /** The number argument at i. */
    public CodeParam getIntArg(int i) {
        return getParamArg(i);
    }

    /** The number argument at i read as a switch: anything but 0 is on. */
    public Flag getBoolArg(int i) {
        return new Flag(getParamArg(i).getValue() != 0);
    }

    /** A switch argument's value. */
    public static final class Flag {
        private final boolean value;

        Flag(boolean value) {
            this.value = value;
        }

        public boolean getValue() {
            return value;
        }
    }
}
