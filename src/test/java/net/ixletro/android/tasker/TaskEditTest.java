package net.ixletro.android.tasker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Task editor and action editor, reached from the home screen's Tasks tab. setUp writes tasks 7
 * and 8 to the data file.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskEditTest {

    /**
     * This condition is false while %Nope is unset and true once %Nope is "1".
     */
    private static final String COND = "\"cond0\":{\"left\":\"%Nope\",\"op\":8,\"right\":\"\"}";
    // Task 7: 0 text, 1 If (block, condition), 2 text, 3 End, 4 and 5 code 135 ("5" and empty).
    private static final String DATA = "{\"proj0\":{\"task0\":{\"id\":7,\"name\":\"T\","
            + "\"act0\":{\"code\":30,\"arg0\":\"%Zed\",\"item0\":{\"label\":\"L0\"},\"item1\":{\"label\":\"L1\"}},"
            + "\"act1\":{\"code\":37," + COND + "},\"act2\":{\"code\":664,\"arg0\":\"x\"},\"act3\":{\"code\":38},"
            + "\"act4\":{\"code\":135,\"arg0\":{\"val\":\"5\"}},\"act5\":{\"code\":135,\"arg0\":{\"val\":\"\"}}},"
            + "\"task1\":{\"id\":8,\"name\":\"U\",\"act0\":{\"code\":30,\"arg0\":\"a\"," + COND + "},"
            + "\"act1\":{\"code\":30,\"arg0\":\"b\",\"off\":true," + COND + "}}}}";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), SceneUtils.DATA_FILE));
        out.write(DATA.getBytes("UTF-8"));
        out.close();
        // Set before any activity is built, so every editor in these tests opens with anm off.
        AppPrefs.getPrefs(app).edit().putBoolean("anm", false).commit();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the task from the home screen's Tasks tab, as a user would. */
    private TaskEdit openTask(int row) {
        // Main is built afresh on each call, so it lists the data file as it is now.
        // pluginActionShowsProblemUntilInstalled rewrites that file.
        ActivityController<Main> c = Robolectric.buildActivity(Main.class, new Intent(app, Main.class)).setup();
        ListView tasks = (ListView) c.get().findViewById(R.id.task_list);
        tasks.performItemClick(null, row, row);
        // Main starts the editor for a result, and that intent is used unchanged to build
        // TaskEdit.
        Intent intent = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        assertEquals(TaskEdit.class.getName(), intent.getComponent().getClassName());
        TaskEdit edit = Robolectric.buildActivity(TaskEdit.class, intent).setup().get();
        // Lets work the editor posted while starting finish before its rows are read.
        idle();
        return edit;
    }

    /** Taps row 0 of the task editor and opens the action editor it asks for. */
    private ActivityController<ActionEdit> openAction(TaskEdit edit) {
        // The adapter's id for row 0 is passed, as a real click would give.
        edit.listView.performItemClick(null, 0, edit.adapter.getItemId(0));
        ShadowActivity.IntentForResult r = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(TaskEdit.REQUEST_EDIT, r.requestCode);
        ActivityController<ActionEdit> c = Robolectric.buildActivity(ActionEdit.class, r.intent).setup();
        idle();
        return c;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void collapseBlock(TaskEdit edit) {
        // Row 1 is the If, and tapping its type icon toggles the block. A fresh row is built so
        // its listener acts on the current adapter.
        edit.adapter.getView(1, null, edit.listView).findViewById(R.id.action_type_icon).performClick();
    }

    // J44/J45: rows of the task, a collapsed block hides its rows and keeps the numbers; ids for an
    // operation expand the block; a drop on a block's handle moves the block.
    @Test
    public void taskEditListsActionsAndCollapsesBlocks() {
        TaskEdit edit = openTask(0);
        ActionListAdapter a = edit.adapter;
        assertEquals(6, a.getCount());
        View row = a.getView(0, null, edit.listView);
        assertEquals("1.", text(row, R.id.actionnum_text));
        assertEquals("%Zed", text(row, R.id.arg1_text));
        // Row 4's argument "5" gets the label "code ".
        assertEquals("code ", text(a.getView(4, null, edit.listView), R.id.arg1_label));
        // empty argument: no label; never run: no step icon
        View empty = a.getView(5, null, edit.listView);
        assertEquals("", text(empty, R.id.arg1_label));
        assertEquals(View.GONE, empty.findViewById(R.id.step_icon).getVisibility());

        collapseBlock(edit);
        // Collapsing the If hides the text and the End inside it: 6 − 2 = 4 rows.
        assertEquals(4, a.getCount());
        // Visible row 2 is act4 and keeps its number 5.
        assertEquals("5.", text(a.getView(2, null, edit.listView), R.id.actionnum_text));
        a.enableSelection();
        a.setSelected(1, true);
        // Selecting the collapsed If selects the whole block, ids 1 to 3 including its End.
        assertEquals(Arrays.asList(1, 2, 3), a.getItemIds(true));
        // J45 error path: with selection on, the block icon does nothing
        collapseBlock(edit);
        assertEquals(4, a.getCount());
        a.disableSelection();

        // drag the block's handle (row 1) onto row 2
        drag(edit, 1, 2);
        // Visible rows are now text, block, 135, 135. Dropping the block on row 2 puts it after
        // the first 135, and the move is saved.
        assertEquals(Arrays.asList(30, 135, 37, 664, 38, 135), codes(SceneUtils.fromContext(app).getTask(7)));
    }

    /** Lays the list out and drags row from's type icon onto row to. */
    private static void drag(TaskEdit edit, int from, int to) {
        // The list needs measuring and layout before it has child rows whose positions can be
        // read.
        edit.listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        edit.listView.layout(0, 0, 480, 800);
        // Child index equals list position only while the list is at the top, as here.
        View icon = edit.listView.getChildAt(from).findViewById(R.id.action_type_icon);
        int[] at = new int[2];
        edit.listView.getLocationOnScreen(at);
        // The up is in screen coordinates: the list's origin on screen plus the target row's top,
        // 2 px inside that row.
        float y = at[1] + edit.listView.getChildAt(to).getTop() + 2;
        // the handle takes the down, so that the up reaches it
        assertTrue(icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 2, at[1] + 2, 0)));
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, at[0] + 2, y, 0));
    }

    // J44: an ordinary action's type icon is its drag handle too; a locked list keeps its order.
    @Test
    public void ordinaryActionMovesByItsIcon() {
        TaskEdit edit = openTask(0);
        // A forward drop onto row 3, the End, puts the text action after it.
        drag(edit, 0, 3);
        assertEquals(Arrays.asList(37, 664, 38, 30, 135, 135), codes(SceneUtils.fromContext(app).getTask(7)));
        // lockEdit is set after the editor is open. The row built afterwards refuses the down, so
        // no drag can start.
        AppPrefs.getPrefs(app).edit().putBoolean("lockEdit", true).commit();
        View icon = edit.adapter.getView(1, null, edit.listView).findViewById(R.id.action_type_icon);
        assertFalse(icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, 2, 0)));
    }

    // J58: a plugin action opens with its problem icon while its plugin is missing, and shows the
    // plugin app's icon once it is installed.
    @Test
    public void pluginActionShowsProblemUntilInstalled() throws Exception {
        // Replaces setUp's data with one plugin action, code 1000 for package com.plug, before
        // Main reads it.
        FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), SceneUtils.DATA_FILE));
        out.write("{\"proj0\":{\"task0\":{\"id\":9,\"name\":\"P\",\"act0\":{\"code\":1000,\"arg0\":\"com.plug\"}}}}".getBytes("UTF-8"));
        out.close();
        TaskEdit edit = openTask(0);
        View row = edit.adapter.getView(0, null, edit.listView);
        assertEquals(View.VISIBLE, row.findViewById(R.id.problem_icon).getVisibility());
        assertEquals(R.drawable.taskedit_action, iconRes(row));

        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "com.plug";
        ri.activityInfo.name = "com.plug.Edit";
        // An activity for the plugin-action intent and an installed package are both registered
        // before the task opens again.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(NameUtils.ACTION_PLUGIN_ACTION), ri);
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.plug";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = "com.plug";
        shadowOf(app.getPackageManager()).installPackage(pi);
        // A new editor is opened so the row is built against the new package state.
        edit = openTask(0);
        row = edit.adapter.getView(0, null, edit.listView);
        assertEquals(View.GONE, row.findViewById(R.id.problem_icon).getVisibility());
        // The package sets no icon of its own, so the platform's default app icon is expected.
        assertEquals(android.R.drawable.sym_def_app_icon, iconRes(row));
    }

    private static int iconRes(View row) {
        // getCreatedFromResId works only for drawables loaded from a resource id.
        return shadowOf(((ImageView) row.findViewById(R.id.action_type_icon)).getDrawable()).getCreatedFromResId();
    }

    private static List<Integer> codes(ExecutionContext task) {
        List<Integer> l = new ArrayList<Integer>();
        for (Action a : task.getActions())
            l.add(a.getCode());
        return l;
    }

    // Slip ALA:237: a forward drop onto a collapsed block puts the action, or a collapsed block,
    // after the whole block, not after the next visible row or inside the block.
    @Test
    public void forwardDropOntoCollapsedBlockLandsAfterIt() {
        TaskEdit edit = openTask(0);
        collapseBlock(edit);
        // Row 1 is the collapsed block, so the text action lands after its End. This is checked on
        // the editor's task.
        edit.adapter.moveItem(0, 1);
        assertEquals(Arrays.asList(37, 664, 38, 30, 135, 135), codes(edit.task));

        // so does a collapsed block: If 37 (row 1) onto a second collapsed If (row 2)
        edit = openTask(0);
        // The task becomes 30, 37, 664, 38, 37, 30, 38, 135, 135. The adapter must be told before
        // rows are built.
        edit.task.addAction(4, new Action(37));
        edit.task.addAction(5, new Action(30));
        edit.task.addAction(6, new Action(38));
        edit.adapter.notifyDataSetChanged();
        // The second If is collapsed first, while it is still row 4. Collapsing row 1 first would
        // move it to row 2.
        edit.adapter.getView(4, null, edit.listView).findViewById(R.id.action_type_icon).performClick();
        collapseBlock(edit);
        // Visible rows are 30, block 1, block 2, 135, 135. Block 1 dropped on block 2 goes after
        // block 2's End.
        edit.adapter.moveItem(1, 2);
        assertEquals(Arrays.asList(30, 37, 30, 38, 37, 664, 38, 135, 135), codes(edit.task));
    }

    // Slip ALA:506-516: a disabled action with a condition clears the marker colour of a recycled row.
    @Test
    public void disabledConditionRowClearsRecycledMarker() {
        TaskEdit edit = openTask(1);
        View row = edit.adapter.getView(0, null, edit.listView);
        View marker = row.findViewById(R.id.action_condition_marker);
        // Row 0 is enabled and its condition is false, so its marker is red.
        assertEquals(ThemeColors.resolveColor(edit, R.attr.colourRed), ((ColorDrawable) marker.getBackground()).getColor());
        // Rebinding the same row for the disabled action must reset the marker to 0, not keep red.
        edit.adapter.getView(1, row, edit.listView);
        assertEquals(0, ((ColorDrawable) marker.getBackground()).getColor());
    }

    // J44: a variable change reaches the list (VariableChangeReceiver) and re-evaluates conditions.
    @Test
    public void variableChangeReevaluatesConditions() {
        TaskEdit edit = openTask(1);
        assertFalse(edit.task.getActionAt(0).isIfMatch());
        // The change reaches the editor through a receiver on the main looper, hence the idle.
        TaskerVariables.setGlobalVar(app, "%Nope", "1", null);
        idle();
        assertTrue(edit.task.getActionAt(0).isIfMatch());
        View marker = edit.adapter.getView(0, null, edit.listView).findViewById(R.id.action_condition_marker);
        assertEquals(ThemeColors.resolveColor(edit, R.attr.colourGreen), ((ColorDrawable) marker.getBackground()).getColor());
    }

    // J28 in the task editor: the list's multi-choice mode keeps the adapter's flags; the last
    // uncheck ends it; a bad index is logged.
    @Test
    public void taskEditMultiChoice() {
        TaskEdit edit = openTask(0);
        edit.listView.setItemChecked(1, true);
        edit.listView.setItemChecked(3, true);
        assertEquals(Arrays.asList(1, 3), edit.adapter.getSelectedPositions());
        // An index beyond the six rows is ignored, so the count stays 2.
        edit.adapter.setSelected(99, true);
        assertEquals(2, edit.adapter.countSelected());
        // Unchecking the last checked row leaves selection mode.
        edit.listView.setItemChecked(1, false);
        edit.listView.setItemChecked(3, false);
        assertFalse(edit.adapter.isSelectionEnabled());
    }

    // New user: a task opens, an action is added through the code picker (after the one selected
    // row), it is edited, and the change is there when the task is opened again.
    @Test
    public void addedAndEditedActionIsSaved() {
        TaskEdit edit = openTask(0);
        // With one row checked, the new action goes in after it, at index 1.
        edit.listView.setItemChecked(0, true);
        edit.addView.performClick();
        ShadowActivity.IntentForResult r = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(CodeSelector.class.getName(), r.intent.getComponent().getClassName());
        shadowOf(edit).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra(CodeSelector.EXTRA_CODE, 30));
        assertEquals(Arrays.asList(30, 30, 37, 664, 38, 135, 135), codes(SceneUtils.fromContext(app).getTask(7)));
        // Unchecked so that the tap in openAction edits row 0 instead of toggling its selection.
        edit.listView.setItemChecked(0, false);

        ActivityController<ActionEdit> c = openAction(edit);
        c.get().editTexts[0].setText("changed");
        // Pausing ActionEdit saves the change, and the task opened again shows it in row 0.
        c.pause();
        assertEquals("changed", text(openTask(0).adapter.getView(0, null, edit.listView), R.id.arg1_text));
    }

    // J47: a syntax error shows the message and marks the line; a good script shows OK; other
    // messages, and those that come after the editor is gone, are ignored.
    @Test
    public void scriptCheckReportsErrorsAndOk() {
        ActionEdit ae = openAction(openTask(0)).get();
        EditText field = ae.editTexts[0];
        field.setText("var a = 1;\nvar b = ;");
        field.requestFocus();
        shadowOf(ae).clickMenuItem(ActionEdit.MENU_CHECK);
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
        // The error text is the line number, and the selection covers that line.
        assertEquals("2", field.getError().toString());
        assertEquals("var b = ;", field.getText().toString().substring(field.getSelectionStart(), field.getSelectionEnd()));

        field.setText("var b = 2;");
        shadowOf(ae).clickMenuItem(ActionEdit.MENU_CHECK);
        idle();
        assertEquals(app.getString(R.string.button_label_ok), ShadowToast.getTextOfLatestToast());
        int shown = ShadowToast.shownToastCount();
        new ActionEditHandler(ae, 0).handleMessage(Message.obtain(null, 3));
        assertEquals(shown, ShadowToast.shownToastCount());
        // a result that comes after the editor was collected is dropped
        ActionEditHandler late = new ActionEditHandler(ae, 0);
        late.editRef.clear();
        late.handleMessage(Message.obtain(null, 1));
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    // J48: the icon of an item opens ImageSelect for result 4 and its image becomes the icon;
    // checking an item that is checked already tells nobody.
    @Test
    public void itemIconPicksImageAndRecheckIsQuiet() {
        ActionEdit ae = openAction(openTask(0)).get();
        // Row 1 of the item list is the action's item1, "L1".
        View row = ae.listView.getAdapter().getView(1, null, ae.listView);
        assertEquals("L1", text(row, R.id.item_label));
        row.findViewById(R.id.item_icon).performClick();
        ShadowActivity.IntentForResult r = shadowOf(ae).getNextStartedActivityForResult();
        assertEquals(4, r.requestCode);
        assertEquals(ImageSelect.class.getName(), r.intent.getComponent().getClassName());
        assertEquals(127, r.intent.getIntExtra(ImageSelect.EXTRA_SOURCES, 0));
        shadowOf(ae).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///p.png")));
        // The chosen image becomes the icon of item 1.
        assertTrue(ae.action.getActionList().get(1).hasIcon());

        final int[] changes = new int[1];
        ae.action.getActionList().setSelectionListener(new Runnable() {
            public void run() {
                changes[0]++;
            }
        });
        ActionEditListener l = new ActionEditListener(ae);
        // The second report for an item that is already checked must not call the listener, so the
        // count ends at 1.
        l.onItemAction(0, ItemEvent.SelectedNowChecked);
        l.onItemAction(0, ItemEvent.SelectedNowChecked);
        assertEquals(1, changes[0]);
    }

    // ImageSelect hands the pick to the system's image chooser and returns the chosen image.
    @Test
    public void imageSelectReturnsChosenImage() {
        ActivityController<ImageSelect> c = Robolectric.buildActivity(ImageSelect.class, ImageSelect.createIntent(app, 127)).setup();
        ShadowActivity.IntentForResult r = shadowOf(c.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, r.intent.getAction());
        // The chooser's result is passed back unchanged.
        shadowOf(c.get()).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://m/1")));
        assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
        assertEquals("content://m/1", shadowOf(c.get()).getResultIntent().getDataString());
    }

    // J49: the picked variable name lands in the focused field; with no field, nothing.
    @Test
    public void pickedVariableGoesIntoFocusedField() {
        ActionEdit ae = openAction(openTask(0)).get();
        // Focus makes field 0 the target of the picked variable.
        ae.editTexts[0].requestFocus();
        shadowOf(ae).clickMenuItem(ActionEdit.MENU_VARIABLE);
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        List<CharSequence> items = Arrays.asList(shadowOf(d).getItems());
        assertTrue(items.contains("%Nope"));
        shadowOf(d).clickOnItem(items.indexOf("%Nope"));
        idle();
        assertEquals("%Nope", ae.editTexts[0].getText().toString());
        // With no focused field, the handler's pick goes nowhere.
        ae.lastFocusedField = -1;
        new EditTextHandler(ae, new String[] { "a" }, -1).handleMessage(message(0));
        assertEquals("%Nope", ae.editTexts[0].getText().toString());
    }

    private static Message message(int index) {
        Message m = Message.obtain(null, 1);
        m.getData().putInt("index", index);
        return m;
    }

    // J50: a picked engine's data check starts for result 50; a missing activity shows error 806;
    // a stopped editor ignores the pick.
    @Test
    public void ttsEnginePickStartsDataCheck() {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "com.tts";
        ri.activityInfo.name = "com.tts.Check";
        // Registered before the editor opens, so the engine list includes it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(ActionEdit.TTS_CHECK), ri);
        ActivityController<ActionEdit> c = openAction(openTask(0));
        ActionEdit ae = c.get();
        shadowOf(ae).clickMenuItem(ActionEdit.MENU_TTS);
        // Item 0 is the only engine registered.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        idle();
        ShadowActivity.IntentForResult r = shadowOf(ae).getNextStartedActivityForResult();
        assertEquals(50, r.requestCode);
        assertEquals(new ComponentName("com.tts", "com.tts.Check"), r.intent.getComponent());
        assertEquals(ActionEdit.TTS_CHECK, r.intent.getAction());
        assertTrue(ae.checkingTtsData);

        // Cleared so the check below shows that a failed start leaves it false.
        ae.checkingTtsData = false;
        // With activity checks on, starting the check throws, and the handler turns that into the
        // s806 message.
        shadowOf(app).checkActivities(true);
        new TtsCheckHandler(ae).handleMessage(message(0));
        assertEquals(app.getString(R.string.s806), ShadowToast.getTextOfLatestToast());
        assertFalse(ae.checkingTtsData);
        c.pause();
        // After pause, the pick starts nothing.
        new TtsCheckHandler(ae).handleMessage(message(0));
        assertNull(shadowOf(ae).getNextStartedActivityForResult());
    }

    // J46: colour hex text; bad input gives MIN_VALUE.
    @Test
    public void colourHexText() {
        // Hex text is upper case, with a leading # and all eight ARGB digits.
        assertEquals("#FF0A0B0C", ColorUtil.colorToHex(0xFF0A0B0C));
        // Parsing takes the eight digits without the #.
        assertEquals(0x80FF0000, ColorUtil.parseColor("80FF0000"));
        // Integer.MIN_VALUE is also what "80000000" parses to, so isValidColor is what tells bad
        // text apart.
        assertEquals(Integer.MIN_VALUE, ColorUtil.parseColor("zz"));
        assertFalse(ColorUtil.isValidColor("zz"));
    }
}
