package net.ixletro.android.tasker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * One action of a task: its code, its arguments (ActionArg for text, CodeParam for numbers) and
 * the conditions (ParamPair) it runs under. Stored form: "code"; argument i under "arg" + i, a
 * string for text or a bundle whose "val" is the number's text form; condition i under "cond" + i,
 * a bundle of "left", "op" and "right". A code with a spec (ActionCodes.getSpec) reads and writes
 * its first arguments through the spec, so their types follow it; "v" is the writer's version.
 */
public class Action {

    private final int code;
    /**
     * Each entry is an ActionArg (text) or a CodeParam (number); the casts below rely on that.
     */
    private final List args = new ArrayList();
    private final List conditions = new ArrayList();

    public Action(BundleWrapper data) {
        // Kept for "off", label, annotation and items; Action(int) leaves it null.
        this.data = data;
        code = data.getInt("code");
        ActionSpec spec = ActionCodes.getSpec(code);
        int n = spec == null ? 0 : spec.size();
        // Reads all n spec arguments even when absent (the spec then gets null), then further
        // stored arguments up to the first missing index.
        for (int i = 0; i < n || data.has(BundleWrapper.indexedKey("arg", i)); i++) {
            BundleWrapper param = data.getBundle(BundleWrapper.indexedKey("arg", i));
            // Past the spec, a stored bundle is a number and a plain string is text.
            if (i < n)
                spec.unpackArg(i, argData(data, i, param), args);
            else if (param == null)
                args.add(new ActionArg(data.getString(BundleWrapper.indexedKey("arg", i))));
            else
                args.add(new CodeParam(param.getString("val")));
        }
        // Conditions stop at the first missing index, so they must be stored densely from 0.
        for (int i = 0; data.has(BundleWrapper.indexedKey("cond", i)); i++) {
            BundleWrapper cond = data.getBundle(BundleWrapper.indexedKey("cond", i));
            conditions.add(new ParamPair(cond.getString("left"), cond.getInt("op"), cond.getString("right")));
        }
    }

    public int getCode() {
        return code;
    }

    /** Argument i as a string argument (a number as its text; holding null when there is none). */
    public ActionArg getArg(int i) {
        // A number falls back to its text form; an index past the end gives an argument holding
        // null rather than an exception.
        ActionArg arg = i < args.size() ? getStringArg(i) : null;
        if (arg == null && i < args.size())
            arg = new ActionArg(getParamArg(i).getStringValue());
        return arg == null ? new ActionArg(null) : arg;
    }

    public int getArgCount() {
        return args.size();
    }

    /** 1 for a text argument, 0 for a number. */
    public int getArgType(int i) {
        // Anything that is not an ActionArg counts as a number.
        return args.get(i) instanceof ActionArg ? 1 : 0;
    }

    /** The text argument at i, null when it is a number. */
    public ActionArg getStringArg(int i) {
        Object arg = args.get(i);
        return arg instanceof ActionArg ? (ActionArg) arg : null;
    }

    public CodeParam getParamArg(int i) {
        // Throws ClassCastException for a text argument; check getArgType first.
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

    /** A new action of the code, with the empty arguments that its spec makes. */
    public Action(int code) {
        // Leaves data null: enabled, no label or annotation, and an empty item list.
        this.code = code;
        ActionSpec spec = ActionCodes.getSpec(code);
        if (spec != null)
            spec.createArgs(args);
    }

    /** Argument i as its spec reads it: the stored bundle, or a text stored as such under "val"; null when absent. */
    private static BundleWrapper argData(BundleWrapper data, int i, BundleWrapper param) {
        String key = BundleWrapper.indexedKey("arg", i);
        // A stored bundle goes to the spec as it is; an absent argument stays null.
        if (param != null || !data.has(key))
            return param;
        // Text stored directly is wrapped so the spec reads it through "val" like a bundle, tagged
        // with the stored form's version.
        BundleWrapper b = new BundleWrapper(new Bundle());
        b.putString("val", data.getString(key));
        b.putInt("v", data.getVersion());
        return b;
    }

    /** The stored form (see above), written by the writer of version v. */
    public BundleWrapper pack(int v) {
        BundleWrapper b = new BundleWrapper(new Bundle());
        b.putInt("code", code);
        b.putInt("v", v);
        ActionSpec spec = ActionCodes.getSpec(code);
        // The spec writes arguments 0 to n-1; the loop below writes only the rest, in the layout
        // the constructor reads.
        int n = spec == null ? 0 : spec.size();
        if (spec != null)
            spec.packArgs(b, args, v);
        for (int i = n; i < args.size(); i++) {
            Object arg = args.get(i);
            b.put(BundleWrapper.indexedKey("arg", i),
                    arg instanceof ActionArg ? ((ActionArg) arg).pack(v, false) : ((CodeParam) arg).pack(v));
        }
        // Written densely from 0, since reading stops at the first gap.
        for (int i = 0; i < conditions.size(); i++) {
            ParamPair p = (ParamPair) conditions.get(i);
            BundleWrapper c = new BundleWrapper(new Bundle());
            c.putString("left", p.getLeft());
            c.putInt("op", p.getOperator());
            c.putString("right", p.getRight());
            b.put(BundleWrapper.indexedKey("cond", i), c);
        }
        return b;
    }

    /**
     * Whether an argument needs something the device lacks (the task editor's problem icon): an
     * app argument its app, a text argument its plugin (see Requirements.checkActions).
     */
    public boolean hasError(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        for (Object arg : args) {
            // A list argument is checked as an app item named by its text; other Requirements are
            // checked as they are; anything else is skipped.
            Requirements r = arg instanceof ListParam ? new AppItem(((ListParam) arg).getStringValue())
                    : arg instanceof Requirements ? (Requirements) arg : null;
            if (r == null)
                continue;
            r.checkActions(pm, null, code, 1, Build.MODEL, null, null);
            // The first failing argument decides; later ones are not checked.
            if (r.isFailed())
                return true;
        }
        return false;
    }

    /** 0 expanded, 1 collapsed (a block's rows in the task editor); not stored. */
    private int expandState;

    public int getExpandState() {
        return expandState;
    }

    public void setExpandState(int state) {
        expandState = state;
    }

    /** The last result of evaluate, kept for the task editor's markers. */
    private boolean precalcResult;

    public void setPrecalcResult(boolean result) {
        precalcResult = result;
    }

    public boolean isIfMatch() {
        return precalcResult;
    }

    /**
     * Whether every condition holds, with variables expanded (locals from the bundle): "set" is
     * true when the left operand names a variable that has a value, "not set" the opposite; other
     * operators glob-match the left value against the right.
     */
    public boolean evaluate(Context ctx, boolean defaultNumericToZero, Bundle locals, Object caller, String where) {
        for (Object o : conditions) {
            ParamPair p = (ParamPair) o;
            String left = TaskerVariables.replaceVars(ctx, p.getLeft(), defaultNumericToZero, locals);
            // A variable is set exactly when expansion changed the text, so a left side with
            // nothing to expand never counts as set.
            boolean set = left != null && !left.equals(p.getLeft());
            boolean holds;
            if (p.getOperator() == GlobMatcher.OP_SET)
                holds = set;
            else if (p.getOperator() == GlobMatcher.OP_NOT_SET)
                holds = !set;
            else
                holds = GlobMatcher.matches(TaskerVariables.replaceVars(ctx, p.getRight(), defaultNumericToZero, locals), left);
            if (!holds)
                return false;
        }
        return true;
    }

    /** False when the stored form has "off". */
    public boolean isEnabled() {
        return data == null || !data.getBoolean("off");
    }

    public boolean hasCondition() {
        return hasConditions();
    }

    public ConditionText getCondition() {
        return new ConditionText(conditions);
    }

    /** The code's name from the code tables; a code without a name there shows its number. */
    public String getName() {
        // Falls back to the number when the name table is absent as well as when the code has no
        // spec.
        return CodeUtil.getSpec(code) != null && CodeUtil.getNames() != null ? CodeUtil.getName(code) : Integer.toString(code);
    }

    public String getFirstArgText() {
        return getArgValue(null, 0);
    }

    public String getDisplayText(android.content.res.Resources res) {
        return getArgValue(res, 0);
    }

    /** The text of argument i ("" when it has none). */
    public String getArgValue(android.content.res.Resources res, int i) {
        Object arg = i < args.size() ? args.get(i) : null;
        String s = arg instanceof ActionArg ? ((ActionArg) arg).getValue()
                : arg instanceof CodeParam ? ((CodeParam) arg).getStringValue() : null;
        return s == null ? "" : s;
    }

    /** Replaces the text of argument i, keeping its kind. */
    public void setArgValue(int i, String text) {
        ActionSpec spec = ActionCodes.getSpec(code);
        // Spec arguments are rebuilt through the spec from a "val" bundle so they keep the spec's
        // type; others keep their text or number kind. i must be below getArgCount.
        if (spec != null && i < spec.size()) {
            BundleWrapper b = new BundleWrapper(new Bundle());
            b.putString("val", text);
            List one = new ArrayList();
            spec.unpackArg(i, b, one);
            args.set(i, one.get(0));
        } else
            args.set(i, args.get(i) instanceof ActionArg ? new ActionArg(text) : new CodeParam(text));
    }

    /** The stored "label" (HTML) and "annotation". */
    public boolean hasLabel() {
        return data != null && data.getString("label") != null;
    }

    public String getLabel() {
        // Call only after hasLabel: data is null for an action built by Action(int).
        return data.getString("label");
    }

    public boolean hasAnnotation() {
        return data != null && data.getString("annotation") != null;
    }

    public android.text.SpannableStringBuilder getAnnotation() {
        // Call only after hasAnnotation, for the same reason.
        return new android.text.SpannableStringBuilder(data.getString("annotation"));
    }

    /** How the last run ended, null when the action has not run. */
    private ActionStatus status;

    public ActionStatus getStatus() {
        return status;
    }

    private ActionList actionList;

    /** The action's item list (see ActionList). */
    public ActionList getActionList() {
        // Built once from data, so item edits live in this list until store writes them.
        if (actionList == null)
            actionList = new ActionList(data);
        return actionList;
    }

    /** The stored form (pack) with the action's "off", "label", "annotation" and items. */
    public BundleWrapper store(int v) {
        BundleWrapper b = pack(v);
        if (data != null) {
            // "off" is written only when set, so a stored form without it stays enabled.
            if (data.getBoolean("off"))
                b.toBundle().putBoolean("off", true);
            b.putString("label", data.getString("label"));
            b.putString("annotation", data.getString("annotation"));
        }
        // Items go into the same bundle as the arguments, under their own "item" keys.
        getActionList().pack(b);
        return b;
    }
}
