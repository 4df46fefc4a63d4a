package net.ixletro.android.tasker;

import android.content.res.Resources;

import java.util.List;

/**
 * An action's conditions as the action list shows them: one "left ~ right" a condition (an
 * operator without a right operand shows "+" for set, "-" for not set), joined by ", ".
 */
public final class ConditionText {
    private final List conditions;

    ConditionText(List conditions) {
        this.conditions = conditions;
    }

    /**
     * Example: (%x, match, on*) and (%y, set) give "%x ~ on*, %y +".
     */
    public String getText(Resources res) {
        StringBuilder sb = new StringBuilder();
        for (Object o : conditions) {
            ParamPair p = (ParamPair) o;
            // The separator goes before every condition but the first.
            if (sb.length() > 0)
                sb.append(", ");
            sb.append(p.getLeft());
            if (GlobMatcher.usesRightOperand(p.getOperator()))
                sb.append(" ~ ").append(p.getRight());
            else
                sb.append(p.getOperator() == GlobMatcher.OP_SET ? " +" : " -");
        }
        return sb.toString();
    }
}
