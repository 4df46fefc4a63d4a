package net.ixletro.android.tasker;

/**
 * The spec of one event code: its arguments, group and help file.
 */
public class EventItemSpec extends ActionSpec {

    public EventItemSpec(int code, int kind, int group, String fileName, int step, Object... args) {
        super(code, kind, group, fileName, step, args);
    }
}
