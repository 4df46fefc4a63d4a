package net.ixletro.android.tasker;

/**
 * The spec of one state code: its arguments, group and help file.
 */
public class StateItemSpec extends ActionSpec {

    public StateItemSpec(int code, int kind, int group, String fileName, int step, Object... args) {
        // All state lives in ActionSpec; args are passed on as given.
        super(code, kind, group, fileName, step, args);
    }
}
