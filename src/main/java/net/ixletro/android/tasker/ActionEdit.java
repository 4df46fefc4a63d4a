package net.ixletro.android.tasker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The action editor: one labelled field per argument of the action, and the action's item list.
 * Its menu checks the focused field as JavaScript, puts a variable name into it, or checks the
 * data of a text-to-speech engine. The fields and items are saved back when it pauses.
 */
public class ActionEdit extends MyActivity {
    public static final String EXTRA_TASK_ID = "tid", EXTRA_ACTION = "action";
    static final int MENU_CHECK = 1, MENU_VARIABLE = 2, MENU_TTS = 3;
    static final String TTS_CHECK = "android.speech.tts.engine.CHECK_TTS_DATA";

    /** The engines that answer TTS_CHECK, and the one picked last. */
    static int ttsEngineIndex = -1;
    static List ttsEngines = new ArrayList();

    /**
     * -1 while no item is clicked; an icon result is ignored then.
     */
    int clickedPosition = -1;
    boolean itemClicked;
    ListView listView;
    Action action;
    EditText[] editTexts = new EditText[0];
    View[] argViews = new View[0];
    /**
     * -1 until a field gains focus; checkScript ignores -1.
     */
    int lastFocusedField = -1;
    String ttsEnginePackage;
    boolean checkingTtsData;
    private boolean running, checking;
    private SceneUtils data;
    private ExecutionContext taskData;
    private ItemListAdapter itemAdapter;

    public static Intent createIntent(Context c, int taskId, int actionIndex) {
        return new Intent(c, ActionEdit.class).putExtra(EXTRA_TASK_ID, taskId).putExtra(EXTRA_ACTION, actionIndex);
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        Main.setupActionBar(this, null);
        setContentView(R.layout.action_edit);
        data = SceneUtils.fromContext(this);
        taskData = data == null ? null : data.getTask(getIntent().getIntExtra(EXTRA_TASK_ID, -1));
        int index = getIntent().getIntExtra(EXTRA_ACTION, -1);
        // Bad extras close the editor with action left null, so onPause saves nothing.
        if (taskData == null || index < 0 || index >= taskData.getActionCount()) {
            AppLog.warn("ActionEdit", "no action " + index);
            finish();
            return;
        }
        action = taskData.getActionAt(index);
        setTitle(action.getName());

        LinearLayout argLayout = (LinearLayout) findViewById(R.id.arg_layout);
        int n = action.getArgCount();
        editTexts = new EditText[n];
        argViews = new View[n];
        // editTexts[i] holds argument i; onPause writes the fields back by that index.
        for (int i = 0; i < n; i++) {
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.VERTICAL);
            TextView label = new TextView(this);
            label.setText(ActionCodes.getArgLabel(getResources(), action.getCode(), i));
            EditText et = new EditText(this);
            et.setTag("arg");
            et.setText(action.getArgValue(getResources(), i));
            final int field = i;
            et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus)
                        lastFocusedField = field;
                }
            });
            row.addView(label);
            row.addView(et);
            argLayout.addView(row);
            argViews[i] = row;
            editTexts[i] = et;
        }

        listView = (ListView) findViewById(R.id.item_list);
        itemAdapter = new ItemListAdapter(this, action.getActionList(), new ActionEditListener(this));
        listView.setAdapter(itemAdapter);
        // A change in the checked items refreshes the list rows.
        action.getActionList().setSelectionListener(new Runnable() {
            @Override
            public void run() {
                itemAdapter.notifyDataSetChanged();
            }
        });
    }

    EditText getEditText(int i) {
        return i >= 0 && i < editTexts.length ? editTexts[i] : null;
    }

    boolean isRunning() {
        return running;
    }

    void onCheckFinished() {
        checking = false;
    }

    static void startActivityForCheck(ActionEdit edit, Intent intent, int request) {
        edit.startActivityForResult(intent, request);
    }

    /** Edits the label of item position in a prompt that starts with data, or the label. */
    static void editItem(final ActionEdit edit, final int position, Object data) {
        final ListItem item = edit.action.getActionList().get(position);
        final EditText et = new EditText(edit);
        // The prompt starts from data when given, else from the item's label.
        et.setText(data != null ? data.toString() : item.getLabel());
        new AlertDialog.Builder(edit).setView(et).setPositiveButton(R.string.button_label_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // The item changes only on OK; dismissing keeps the old label.
                item.setLabel(AppUtil.getText(et));
                edit.itemAdapter.notifyDataSetChanged();
            }
        }).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_CHECK, 0, R.string.menu_check_script);
        menu.add(0, MENU_VARIABLE, 0, R.string.menu_pick_variable);
        menu.add(0, MENU_TTS, 0, R.string.menu_pick_tts_engine);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case MENU_CHECK:
            checkScript(lastFocusedField);
            return true;
        case MENU_VARIABLE:
            Intent names = new Intent();
            TaskerVariables.putDefinedVarNames(this, SceneUtils.getActionContext(this), taskData, names, null);
            String[] texts = (String[]) names.getStringArrayListExtra("dvn").toArray(new String[0]);
            pick(texts, new EditTextHandler(this, texts, -1));
            return true;
        case MENU_TTS:
            // The engines are queried again each time, so the label order matches the current
            // ttsEngines.
            ttsEngines = getPackageManager().queryIntentActivities(new Intent(TTS_CHECK), 0);
            String[] labels = new String[ttsEngines.size()];
            for (int i = 0; i < labels.length; i++)
                labels[i] = ((ResolveInfo) ttsEngines.get(i)).loadLabel(getPackageManager()).toString();
            pick(labels, new TtsCheckHandler(this));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** A list of the texts; a pick posts what 1 with its "index" to the handler. */
    private void pick(String[] texts, final Handler handler) {
        new AlertDialog.Builder(this).setItems(texts, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                Message m = handler.obtainMessage(1);
                m.getData().putInt("index", which);
                handler.sendMessage(m);
            }
        }).show();
    }

    /** Compiles field argIndex as JavaScript: what 1 when it is good, else what 2 with "l" and "m". */
    void checkScript(int argIndex) {
        // Ignored while a check is running; checking is cleared only by onCheckFinished.
        if (argIndex < 0 || argIndex >= editTexts.length || checking)
            return;
        checking = true;
        ActionEditHandler handler = new ActionEditHandler(this, argIndex);
        org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
        try {
            // Level -1 runs Rhino in interpreted mode, with no class generation, which Android
            // needs.
            cx.setOptimizationLevel(-1);
            cx.compileString(AppUtil.getText(editTexts[argIndex]), "arg", 1, null);
            handler.sendEmptyMessage(1);
        } catch (org.mozilla.javascript.EvaluatorException e) {
            Message m = handler.obtainMessage(2);
            m.getData().putInt("l", e.lineNumber());
            m.getData().putString("m", e.details());
            handler.sendMessage(m);
        } finally {
            // exit pairs with enter on every path, including a compile error.
            org.mozilla.javascript.Context.exit();
        }
    }

    @Override
    protected void onActivityResult(int request, int result, Intent intent) {
        super.onActivityResult(request, result, intent);
        // Request 4 returns an icon URI for clickedPosition; request 50 ends a TTS data check.
        if (request == 4 && result == RESULT_OK && intent != null && intent.getData() != null && clickedPosition >= 0) {
            action.getActionList().get(clickedPosition).setIcon(intent.getData().toString());
            itemAdapter.notifyDataSetChanged();
        } else if (request == 50)
            checkingTtsData = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        running = true;
    }

    @Override
    protected void onPause() {
        running = false;
        if (action != null) {
            // Fields are written into the action before the task stores it, then the project is
            // saved.
            for (int i = 0; i < editTexts.length; i++)
                action.setArgValue(i, AppUtil.getText(editTexts[i]));
            taskData.store();
            data.save(this);
        }
        super.onPause();
    }
}
