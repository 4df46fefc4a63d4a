package net.ixletro.android.tasker;

/**
 * The spec of one action code: its arguments, group and help file.
 */
public class ActionItemSpec extends ActionSpec {

    /**
     * Adds nothing to ActionSpec; args holds each argument's values after step.
     */
    public ActionItemSpec(int code, int kind, int group, String fileName, int step, Object... args) {
        super(code, kind, group, fileName, step, args);
    }
}
