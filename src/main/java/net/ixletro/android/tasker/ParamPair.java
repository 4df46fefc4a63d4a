package net.ixletro.android.tasker;

/**
 * A condition: left operand, operator (GlobMatcher's operator codes), right operand.
 */
public final class ParamPair {

    /**
     * Fixed once built; operands are kept as given, null included, and the operator is not checked
     * here.
     */
    private final String left;
    private final int operator;
    private final String right;

    public ParamPair(String left, int operator, String right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public String getLeft() {
        return left;
    }

    public int getOperator() {
        return operator;
    }

    public String getRight() {
        return right;
    }
}
