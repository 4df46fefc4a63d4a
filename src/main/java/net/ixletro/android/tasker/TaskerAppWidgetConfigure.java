package net.ixletro.android.tasker;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets up a new timer widget: lists the project's tasks and stores the one picked for the widget.
 * The widget's task is kept by name in the main prefs ("wt" + widget id) with its timer state.
 */
public class TaskerAppWidgetConfigure extends Activity {

    private static final String TAG = "WidgetConfigure";

    private int widgetId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so backing out or any early finish leaves the host without the widget; only
        // RESULT_OK with the widget id keeps it.
        setResult(RESULT_CANCELED);
        widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        SceneUtils data = SceneUtils.fromContext(this);
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID || data == null) {
            AppLog.warn(TAG, "no widget id or no project");
            finish();
            return;
        }
        data.validate();
        // names is built in the order of tasks, so a list position picks the matching task.
        final List<ExecutionContext> tasks = new ArrayList<ExecutionContext>(data.getTasks(0));
        List<String> names = new ArrayList<String>();
        for (ExecutionContext task : tasks)
            names.add(task.getName());
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(tasks.get(position));
            }
        });
        setContentView(list);
    }

    private void pick(ExecutionContext task) {
        saveTask(this, widgetId, task);
        TaskerAppWidgetProvider.updateWidget(this, getWidgetManager(this), widgetId, task);
        setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        finish();
    }

    /**
     * The name goes under "wt"+id and the timer under the same key plus a suffix. commit writes
     * before returning, so a load right after sees it.
     */
    public static void saveTask(Context context, int widgetId, ExecutionContext task) {
        SharedPreferences.Editor ed = AppPrefs.getPrefs(context).edit();
        ed.putString("wt" + widgetId, task.getName());
        task.timerState().save(ed, "wt" + widgetId);
        ed.commit();
    }

    /** The widget's task from the project, with its stored timer state; null when there is none. */
    public static ExecutionContext loadTask(Context context, int widgetId) {
        SharedPreferences prefs = AppPrefs.getPrefs(context);
        String name = prefs.getString("wt" + widgetId, null);
        SceneUtils data = SceneUtils.fromContext(context);
        if (name == null || data == null)
            return null;
        data.validate();
        for (ExecutionContext task : data.getTasks(0)) {
            if (name.equals(task.getName())) {
                // Loads into the task object from the project, and that object is returned.
                task.timerState().load(prefs, "wt" + widgetId);
                return task;
            }
        }
        return null;
    }

    public static AppWidgetManager getWidgetManager(Context context) {
        return AppWidgetManager.getInstance(context);
    }
}
