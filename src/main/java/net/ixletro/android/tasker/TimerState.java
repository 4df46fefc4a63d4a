package net.ixletro.android.tasker;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The widget timer of a task: the time it has run, whether it was started or is paused, and the
 * last thing a tap did to it. TaskerAppWidgetConfigure stores it with the widget's task.
 */
public class TimerState {

    long elapsedMillis = 0;
    boolean started = false;
    boolean paused = false;
    TimerAction lastAction = null;

    public boolean isPaused() {
        return paused;
    }

    public void clearPaused() {
        paused = false;
    }

    public long elapsed() {
        return elapsedMillis;
    }

    /**
     * lastAction is kept, so toText still shows it after a reset.
     */
    public void reset() {
        elapsedMillis = 0;
        started = false;
        paused = false;
    }

    public boolean wasStarted() {
        return started;
    }

    public void markStarted() {
        started = true;
    }

    /** Reports what a tap did to the task's timer: it is kept as the timer's last action. */
    public static void dispatch(Context context, ExecutionContext task, TimerAction action) {
        AppLog.info("TimerState", task.getName() + ": timer " + action);
        task.timerState().lastAction = action;
    }

    /** The time it has run as m:ss, then the last action. */
    String toText() {
        long s = elapsedMillis / 1000;
        // 125000 ms gives "2:05". Minutes do not wrap: 3725 s gives "62:05".
        String text = (s / 60) + ":" + ((s % 60) < 10 ? "0" : "") + (s % 60);
        return lastAction == null ? text : text + " " + lastAction;
    }

    void save(SharedPreferences.Editor ed, String key) {
        // A null action stores null under key+"a", which load reads back as none.
        ed.putLong(key + "e", elapsedMillis).putBoolean(key + "s", started).putBoolean(key + "p", paused)
                .putString(key + "a", lastAction == null ? null : lastAction.name());
    }

    void load(SharedPreferences prefs, String key) {
        elapsedMillis = prefs.getLong(key + "e", 0);
        started = prefs.getBoolean(key + "s", false);
        paused = prefs.getBoolean(key + "p", false);
        String a = prefs.getString(key + "a", null);
        // valueOf throws when the stored name is no longer a TimerAction.
        lastAction = a == null ? null : TimerAction.valueOf(a);
    }
}
