package net.ixletro.android.tasker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.List;

/**
 * The task editor: the task's actions in an ActionListAdapter. A row tap opens ActionEdit, the
 * add control picks a code in CodeSelector for a new action, a drop on a row's handle moves it;
 * changes are saved to the project data.
 */
public class TaskEdit extends MyActivity {
    public static final String EXTRA_TASK_ID = "tid";
    static final int REQUEST_CODE = 1, REQUEST_EDIT = 2;

    SceneUtils data;
    ExecutionContext task;
    ActionListAdapter adapter;
    ListView listView;
    ImageView addView;

    public static Intent createIntent(Context c, int taskId) {
        return new Intent(c, TaskEdit.class).putExtra(EXTRA_TASK_ID, taskId);
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        Main.setupActionBar(this, null);
        setContentView(R.layout.task_edit);
        CodeUtil.init(this);
        NameUtils.scanPlugins(this);
        listView = (ListView) findViewById(R.id.action_list);
        addView = (ImageView) findViewById(R.id.add_action);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's id is what ActionEdit is given as the action to edit.
                startActivityForResult(ActionEdit.createIntent(TaskEdit.this, task.getId(), (int) id), REQUEST_EDIT);
            }
        });
        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(TaskEdit.this, CodeSelector.class), REQUEST_CODE);
            }
        });
        load();
    }

    /** Reads the task from the project data and shows it in a new adapter. */
    private void load() {
        // The old adapter's context is cleared before it is replaced. load runs again after every
        // return from ActionEdit.
        if (adapter != null)
            adapter.clearContext();
        adapter = null;
        data = SceneUtils.fromContext(this);
        // A missing data file or task id closes the editor.
        task = data == null ? null : data.getTask(getIntent().getIntExtra(EXTRA_TASK_ID, -1));
        if (task == null) {
            AppLog.warn("TaskEdit", "no task " + getIntent().getIntExtra(EXTRA_TASK_ID, -1));
            finish();
            return;
        }
        setTitle(task.getName());
        adapter = new ActionListAdapter(this, new LayoutHelper(listView), task);
        adapter.setOnChangeListener(new OnChangeListener() {
            @Override
            public void onChange(int from, int to) {
                // A move is saved as soon as it is made.
                adapter.moveItem(from, to);
                save();
            }
        });
        listView.setAdapter(adapter);
        listView.setMultiChoiceModeListener(new VariableSelectListener(this, adapter, addView));
    }

    void save() {
        // The task is written into the stored form first, so that save writes its changes.
        task.store();
        data.save(this);
    }

    @Override
    protected void onActivityResult(int request, int result, Intent intent) {
        super.onActivityResult(request, result, intent);
        // Reloads from the file whatever ActionEdit returns, so the list matches what was stored.
        if (request == REQUEST_EDIT)
            load();
        else if (request == REQUEST_CODE && result == RESULT_OK && task != null) {
            // After the one selected row (all of it when it is a collapsed block), else at the end.
            List ids = adapter.getItemIds(true);
            // With selected ids [3, 4, 5] (a collapsed block) the new action goes in at 6. With
            // none or several rows selected, it goes last.
            int index = adapter.countSelected() == 1 ? ((Integer) ids.get(ids.size() - 1)).intValue() + 1 : task.getActionCount();
            // The code is -1 when CodeSelector returns no EXTRA_CODE.
            task.addAction(index, new Action(intent.getIntExtra(CodeSelector.EXTRA_CODE, -1)));
            save();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // adapter is null when load closed the editor early.
        if (adapter != null)
            adapter.clearContext();
        super.onDestroy();
    }
}
