package net.ixletro.android.tasker;

/**
 * Classes of variable names.
 */
public final class NameUtils {

    private NameUtils() {
    }

    /** System names are the built-in variables, which the app itself keeps. */
    public static boolean isSystemName(String name) {
        return TaskerVariables.isBuiltIn(name);
    }
}
