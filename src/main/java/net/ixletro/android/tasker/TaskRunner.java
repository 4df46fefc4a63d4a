package net.ixletro.android.tasker;

import android.content.Context;
import android.os.Bundle;

/**
 * Runs a timer widget's task through ExecuteService.
 */
class TaskRunner {

    private final TimerCallback callback;
    private final Bundle locals;
    private final TimerState timerState;
    private final boolean finishCaller;

    private TaskRunner(TimerCallback callback, Bundle locals, TimerState timerState, boolean finishCaller) {
        this.callback = callback;
        this.locals = locals;
        this.timerState = timerState;
        this.finishCaller = finishCaller;
    }

    /** locals: the task's local variables (null for none); finishCaller: tell the callback once handed over. */
    static TaskRunner create(Context context, TimerCallback callback, Bundle locals, TimerState timerState, boolean finishCaller) {
        return new TaskRunner(callback, locals, timerState, finishCaller);
    }

    void execute(Context context) {
        // The callback must supply a task: its name is logged before it runs.
        ExecutionContext task = callback.getTask();
        AppLog.info("TaskRunner", "timer task " + task.getName() + " after " + timerState.elapsed() + " ms");
        // locals is passed as given, null included; "widget" names the caller.
        ExecuteService.runTask(context, task, 0, -1, -1, null, null, "widget", locals);
        // onStarted comes only after runTask has returned, and only when the caller asked to be
        // finished.
        if (finishCaller)
            callback.onStarted();
    }
}
