package net.ixletro.android.tasker;

import java.util.regex.Pattern;

/**
 * Glob matching for variable values, calendar fields and names: '*' stands for any run of
 * characters, everything else matches itself.
 */
public final class GlobMatcher {

    /** Condition operators that test the left operand alone: "is set" and "is not set". */
    static final int OP_SET = 8;
    static final int OP_NOT_SET = 9;

    private GlobMatcher() {
    }

    /** True when the whole value matches the pattern; a null value or pattern never matches. */
    public static boolean matches(String pattern, String value) {
        if (pattern == null || value == null)
            return false;
        StringBuilder regex = new StringBuilder();
        int start = 0;
        int star;
        while ((star = pattern.indexOf('*', start)) != -1) {
            // Quoting keeps regex characters literal, so only '*' is a wildcard. For example,
            // "a.*b" matches "a.xyzb" but not "abb".
            regex.append(Pattern.quote(pattern.substring(start, star))).append(".*");
            start = star + 1;
        }
        regex.append(Pattern.quote(pattern.substring(start)));
        // DOTALL lets '*' span line breaks. matches() requires the whole value, not just a part of
        // it.
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(value).matches();
    }

    /** False for the operators that take no right operand. */
    public static boolean usesRightOperand(int op) {
        return op != OP_SET && op != OP_NOT_SET;
    }
}
