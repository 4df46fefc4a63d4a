package net.ixletro.android.tasker;

/**
 * Gives TaskRunner the timer activity's task and ends the activity once the task is handed over.
 */
class TimerCallback {

    private final TaskTimerConfigure activity;

    TimerCallback(TaskTimerConfigure activity) {
        this.activity = activity;
    }

    ExecutionContext getTask() {
        // Read on each call, so the task the activity holds at that time is given.
        return activity.storedTask;
    }

    void onStarted() {
        activity.finish();
    }
}
