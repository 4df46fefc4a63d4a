package net.ixletro.android.tasker;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen, opened by the launcher once its frame is laid out.
 */
public class Main extends MyActivity {

    /**
     * Applies the app's action bar setup to the activity and returns the bar; a non-null
     * title replaces the activity's own.
     */
    public static ActionBar setupActionBar(Activity a, CharSequence title) {
        // This is null when the activity has no action bar; then nothing is set and null is
        // returned.
        ActionBar ab = a.getActionBar();
        if (ab != null) {
            ab.setDisplayShowHomeEnabled(true);
            if (title != null)
                ab.setTitle(title);
        }
        return ab;
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        // A null title keeps the activity's own title.
        setupActionBar(this, null);
        setContentView(R.layout.main);

        // With no project data the lists stay empty, but the screen is still built.
        SceneUtils data = SceneUtils.fromContext(this);
        List<String> taskNames = new ArrayList<String>();
        List<String> sceneNames = new ArrayList<String>();
        List<ExecutionContext> tasks = new ArrayList<ExecutionContext>();
        if (data != null) {
            data.validate();
            // The tasks are added rather than the list reassigned, because the task click listener
            // captures this list and Java needs it to be effectively final.
            tasks.addAll(data.getTasks(0));
            sceneNames = data.getSceneNames();
        }
        // taskNames keeps the order of tasks, so a row's position picks its task.
        for (ExecutionContext task : tasks)
            taskNames.add(task.getName());
        // This must exist before loadVariables reads it below.
        actionContext = new ActionContext(tasks);

        ((ListView) findViewById(R.id.task_list)).setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, taskNames));
        ((ListView) findViewById(R.id.task_list)).setOnItemClickListener((parent, view, position, id) ->
                startActivity(TaskEdit.createIntent(this, tasks.get(position).getId())));
        ListView sceneList = (ListView) findViewById(R.id.scene_list);
        sceneList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, sceneNames));
        sceneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The name shown in the row is the name passed on.
                startActivity(new Intent(Main.this, SceneEdit.class).putExtra("name", (String) parent.getItemAtPosition(position)));
            }
        });
        sceneList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                // The return value says whether the long click was consumed.
                return Profiles.showScene(Main.this, (String) parent.getItemAtPosition(position));
            }
        });

        variableAdapter = new VariableListAdapter(this);
        variableAdapter.loadVariables(actionContext, 0);
        variableAdapter.refresh();
        ListView variableList = (ListView) findViewById(R.id.variable_list);
        variableList.setAdapter(variableAdapter);
        ImageView addView = (ImageView) findViewById(R.id.add_variable);
        // Multiple-modal choice makes a long press start the selection mode that
        // VariableSelectListener handles.
        variableList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        variableList.setMultiChoiceModeListener(new VariableSelectListener(this, variableAdapter, addView));
        addView.setOnClickListener(new AddVariableListener(this));

        ActionBar ab = getActionBar();
        // Tabs show only in tab navigation mode.
        ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // names and panes are parallel arrays: tab i shows panes[i], which is kept as the tab's
        // tag.
        int[] names = {R.string.tab_tasks, R.string.tab_scenes, R.string.tab_variables};
        int[] panes = {R.id.task_list, R.id.scene_list, R.id.variable_pane};
        TabSwitcher switcher = new TabSwitcher(this);
        for (int i = 0; i < names.length; i++)
            ab.addTab(ab.newTab().setText(names[i]).setTag(findViewById(panes[i])).setTabListener(switcher), i == 2);
        // The profiles tab comes fourth and is not selected.
        addProfilesTab(data, ab, switcher);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Values may have changed while paused. Listening is on only between resume and pause.
        variableAdapter.refresh();
        variableAdapter.setListening(true);
    }

    @Override
    protected void onPause() {
        variableAdapter.setListening(false);
        super.onPause();
    }

    ActionContext actionContext;
    VariableListAdapter variableAdapter;

    /** Profiles tab: each profile's state contexts; a tap opens StateEdit on one. */
    private void addProfilesTab(SceneUtils data, ActionBar ab, TabSwitcher switcher) {
        // This list runs parallel to labels. Each entry is {profile id, context index}, so a row's
        // position gives both.
        final List<int[]> targets = new ArrayList<int[]>();
        List<String> labels = new ArrayList<String>();
        // With no data there are no rows, but the tab is still added.
        for (int pid = 0; data != null && pid < data.getProfileCount(); pid++) {
            List<BundleWrapper> contexts = data.getStoredContexts(pid);
            for (int i = 0; i < contexts.size(); i++) {
                EventContext context = new EventContext(contexts.get(i));
                // Only state contexts are listed.
                if (context.isState()) {
                    targets.add(new int[] { pid, i });
                    labels.add(getString(R.string.profile_state, pid, context.getCode()));
                }
            }
        }
        ListView list = (ListView) findViewById(R.id.profile_list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(Main.this, StateEdit.class).putExtra(StateEdit.EXTRA_PID, targets.get(position)[0])
                        .putExtra(StateEdit.EXTRA_CONTEXT, targets.get(position)[1]));
            }
        });
        ab.addTab(ab.newTab().setText(R.string.tab_profiles).setTag(list).setTabListener(switcher), false);
    }
}
