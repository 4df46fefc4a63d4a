package net.ixletro.android.tasker;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.widget.RemoteViews;

/**
 * The timer widget: shows its task's name and timer. A tap on the name runs the task, a tap on
 * the timer starts or resets it (TaskTimerConfigure, "rid" the widget, "ltpe" 0 or 1). While the
 * timer runs, it counts on every second.
 */
public class TaskerAppWidgetProvider extends AppWidgetProvider {

    /**
     * Ticks run on the main thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /** The pending tick of each running widget timer. */
    private static final SparseArray<Runnable> timers = new SparseArray<Runnable>();

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
        // A widget with no stored task, or whose task is gone, keeps its old views.
        for (int id : ids) {
            ExecutionContext task = TaskerAppWidgetConfigure.loadTask(context, id);
            if (task != null)
                updateWidget(context, manager, id, task);
        }
    }

    @Override
    public void onDeleted(Context context, int[] ids) {
        for (int id : ids)
            clearWidget(id);
    }

    public static void updateWidget(Context context, AppWidgetManager manager, int id, ExecutionContext task) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_timer);
        views.setTextViewText(R.id.widget_name, task.getName());
        views.setTextViewText(R.id.widget_timer, task.timerState().toText());
        views.setOnClickPendingIntent(R.id.widget_name, tapIntent(context, id, 0));
        views.setOnClickPendingIntent(R.id.widget_timer, tapIntent(context, id, 1));
        manager.updateAppWidget(id, views);
        TimerState ts = task.timerState();
        // Each update of a running timer asks for the next tick. startTimer ignores a widget that
        // already has one pending, so there is at most one per widget.
        if (ts.wasStarted() && !ts.isPaused())
            startTimer(context.getApplicationContext(), id);
    }

    private static PendingIntent tapIntent(Context context, int id, int type) {
        Intent intent = new Intent(context, TaskTimerConfigure.class)
                .putExtra("rid", id)
                .putExtra("ltpe", type)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Extras do not make PendingIntents differ, so each widget and target needs its own
        // request code: widget 5 gives 10 for the name and 11 for the timer.
        return PendingIntent.getActivity(context, id * 2 + type, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static synchronized void startTimer(final Context context, final int id) {
        if (timers.get(id) != null)
            return;
        Runnable tick = new Runnable() {
            @Override
            public void run() {
                synchronized (TaskerAppWidgetProvider.class) {
                    // Removed before the update, so that updateWidget can schedule the next tick.
                    timers.remove(id);
                }
                // Reloaded each tick, so the stored state is the one counted on and saved.
                ExecutionContext task = TaskerAppWidgetConfigure.loadTask(context, id);
                if (task != null) {
                    // Counts ticks, not clock time: each tick adds exactly one second.
                    task.timerState().elapsedMillis += 1000;
                    TaskerAppWidgetConfigure.saveTask(context, id, task);
                    updateWidget(context, TaskerAppWidgetConfigure.getWidgetManager(context), id, task);
                }
            }
        };
        timers.put(id, tick);
        handler.postDelayed(tick, 1000);
    }

    /** Stops the widget's running timer. */
    public static synchronized void cancelTimer(int id) {
        Runnable tick = timers.get(id);
        if (tick != null) {
            handler.removeCallbacks(tick);
            timers.remove(id);
        }
    }

    /** Lets go of the widget: its timer stops counting. */
    public static void clearWidget(int id) {
        cancelTimer(id);
    }
}
