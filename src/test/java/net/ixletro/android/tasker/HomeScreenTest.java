package net.ixletro.android.tasker;

import android.app.ActionBar;
import android.app.Application;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric tests of the Main screen: the variables list and its selection mode, the
 * add-variable prompt, the project tabs, and tab state loading.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds Main through setup() and then idles the main looper, so work posted during start-up
     * has run before a test asserts.
     */
    private Main startMain() {
        ActivityController<Main> c = Robolectric.buildActivity(Main.class, new Intent(app, Main.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    private static ListView variableList(Main main) {
        return (ListView) main.findViewById(R.id.variable_list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The arguments are name, value pairs. An odd count throws on the missing last value.
     */
    private void store(String... namesAndValues) {
        for (int i = 0; i < namesAndValues.length; i += 2)
            TaskerVariables.setGlobalVar(app, namesAndValues[i], namesAndValues[i + 1], null);
    }

    // J27: stored names sorted, empty ones hidden when tsEmpty is off, long values cut, a change of
    // a listed name invalidates the list, a new name is added and leaves when cleared.
    @Test
    public void variablesTabListsStoredVariables() {
        // 600 characters, so the value is long enough to be cut. The cut text is 500 characters:
        // 497 'x' followed by "...".
        char[] longValue = new char[600];
        Arrays.fill(longValue, 'x');
        store("%Arr2", "b", "%Abc", "1", "%Empty", "", "%Arr1", "a", "%Long", new String(longValue));
        // commit() writes the preference synchronously, so the screen reads tsEmpty=false when it
        // starts.
        AppPrefs.getPrefs(app).edit().putBoolean("tsEmpty", false).commit();

        Main main = startMain();
        ListView lv = variableList(main);
        VariableListAdapter adapter = (VariableListAdapter) lv.getAdapter();
        // Sorted by name. %Empty is missing because its value is empty and tsEmpty is off.
        assertEquals(Arrays.asList("%Abc", "%Arr1", "%Arr2", "%Long"), adapter.visibleNames);

        View row = adapter.getView(0, null, lv);
        assertEquals("%Abc", text(row, R.id.name));
        assertEquals("1", text(row, R.id.value));
        String cut = text(adapter.getView(3, null, lv), R.id.value);
        assertEquals(500, cut.length());
        assertTrue(cut.endsWith("x..."));

        // calls[0] counts onChanged and calls[1] counts onInvalidated. An array is used because
        // the anonymous observer can only update a final reference.
        final int[] calls = new int[2];
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                calls[0]++;
            }

            @Override
            public void onInvalidated() {
                calls[1]++;
            }
        });
        // A new value for a name already listed must invalidate the list, not report a change.
        store("%Abc", "2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls[1]);
        assertEquals(0, calls[0]);
        // a new name is listed as it is set
        store("%New", "3");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(adapter.visibleNames.contains("%New"));
        // and leaves the list as it is cleared
        TaskerVariables.clearVar(app, "%New");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(adapter.visibleNames.contains("%New"));
    }

    // J27 error paths: a change before the first refresh is ignored; listening twice keeps one
    // receiver; clearing the adapter or pausing the screen stops listening.
    @Test
    public void variableChangesBeforeRefreshOrAfterPauseAreIgnored() {
        // This adapter has never been refreshed. Asking it to listen twice must still leave a
        // single receiver for the VSETUM action.
        VariableListAdapter early = new VariableListAdapter(app);
        early.setListening(true);
        early.setListening(true);
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent("net.ixletro.android.tasker.VSETUM")).size());
        store("%Abc", "1");
        shadowOf(Looper.getMainLooper()).idle();
        // With no refresh yet, the change is not logged under "varchange".
        assertFalse(DeviceHelpersTest.logged("VLA", "varchange"));
        // Clearing the context must unregister the receiver.
        early.clearContext();
        assertEquals(0, shadowOf(app).getReceiversForIntent(new Intent("net.ixletro.android.tasker.VSETUM")).size());

        // The screen registers the receiver during setup and drops it on pause.
        ActivityController<Main> c = Robolectric.buildActivity(Main.class, new Intent(app, Main.class)).setup();
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent("net.ixletro.android.tasker.VSETUM")).size());
        c.pause();
        assertEquals(0, shadowOf(app).getReceiversForIntent(new Intent("net.ixletro.android.tasker.VSETUM")).size());
    }

    // J28: the list's own multi-choice mode keeps the adapter's flags; the add control is active
    // only for a single selection; unchecking the last row ends the mode.
    @Test
    public void multiChoiceSelectsRowsAndEndsWithLastUncheck() {
        store("%Aa1", "1", "%Bb2", "2", "%Cc3", "3", "%Dd4", "4");
        Main main = startMain();
        ListView lv = variableList(main);
        VariableListAdapter adapter = (VariableListAdapter) lv.getAdapter();
        View add = main.findViewById(R.id.add_variable);

        // Rows are checked through the ListView, so its own multi-choice mode drives the adapter.
        lv.setItemChecked(1, true);
        lv.setItemChecked(3, true);
        assertEquals(2, adapter.countSelected());
        assertEquals(Arrays.asList(1, 3), adapter.getSelectedPositions());
        // With two rows selected, the add control is not clickable.
        assertFalse(add.isClickable());
        View row = adapter.getView(1, null, lv);
        assertEquals(ThemeColors.resolveColor(main, R.attr.colourBlue),
                ((ColorDrawable) row.findViewById(R.id.list_item).getBackground()).getColor());

        lv.setItemChecked(3, false);
        assertEquals(Arrays.asList(1), adapter.getSelectedPositions());
        assertTrue(add.isClickable());
        // Unchecking the last checked row ends selection mode.
        lv.setItemChecked(1, false);
        assertFalse(adapter.isSelectionEnabled());
    }

    // J28 error paths: out-of-range indexes are logged and change nothing.
    @Test
    public void selectionRejectsBadIndexes() {
        store("%Aa1", "1", "%Bb2", "2", "%Cc3", "3", "%Dd4", "4");
        VariableListAdapter adapter = (VariableListAdapter) variableList(startMain()).getAdapter();
        // There are four rows, so 99 and -1 are out of range. The log line names the index and the
        // length 4.
        adapter.enableSelection();
        adapter.setSelected(99, true);
        assertEquals(0, adapter.countSelected());
        assertTrue(DeviceHelpersTest.logged("VLA", "select: true index 99 length 4"));
        assertFalse(adapter.isSelected(-1));
        assertTrue(DeviceHelpersTest.logged("VLA", "isSelected: index -1 length 4"));
    }

    /**
     * Clicks the add control and returns the popup it opened, failing if that popup is not
     * showing.
     */
    private PopupWindow openPrompt(Main main) {
        main.findViewById(R.id.add_variable).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    // J30: the add control opens the name prompt; "%a" typed becomes "%A"; accepting stores the
    // variable with an empty value and lists it.
    @Test
    public void addControlPromptsForNameAndStoresVariable() {
        Main main = startMain();
        PopupWindow popup = openPrompt(main);
        View content = popup.getContentView();
        assertEquals(View.VISIBLE, content.findViewById(R.id.prompt).getVisibility());
        EditText et = (EditText) content.findViewById(R.id.text);
        // The letters are appended one at a time so the upper-casing of the first letter after "%"
        // is exercised.
        et.append("%");
        et.append("a");
        assertEquals("%A", et.getText().toString());
        // The trailing space is not part of the stored name, which is "%Abc".
        et.append("bc ");

        content.findViewById(R.id.accept).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(popup.isShowing());
        assertTrue(TaskerVariables.isVarDefined(app, "%Abc"));
        assertEquals("", TaskerVariables.getStoredOrEmpty(app, "%Abc"));
        assertEquals(Arrays.asList("%Abc"), ((VariableListAdapter) variableList(main).getAdapter()).visibleNames);
    }

    // J30 error paths: setPrompt(-1) changes nothing; a prompt closed without accepting, or
    // accepted with a local name, stores nothing.
    @Test
    public void promptClosedOrLocalNameStoresNothing() {
        Main main = startMain();
        // setPrompt(-1) leaves the prompt view GONE.
        PopupEditor popup = new PopupEditor(main, "abc").setPrompt(-1);
        assertEquals(View.GONE, popup.promptView.getVisibility());

        PopupWindow shown = openPrompt(main);
        // A prompt dismissed without accepting must store nothing. A fresh prompt is opened for
        // the second case.
        shown.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        shown = openPrompt(main);
        ((EditText) shown.getContentView().findViewById(R.id.text)).setText("%lower");
        shown.getContentView().findViewById(R.id.accept).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing is stored, and the name is logged as "%lower", unchanged by setText.
        assertTrue(TaskerVariables.getStoredNames(app, false, true).isEmpty());
        assertTrue(DeviceHelpersTest.logged("Main", "not a global variable name: %lower"));
    }

    // Tasks and Scenes tabs: the project's task and scene names; a tab shows its own pane.
    @Test
    public void tabsShowProjectTaskAndSceneNames() throws Exception {
        // One project holding task "Alpha" (id 4) and scene "Home".
        FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), SceneUtils.DATA_FILE));
        out.write("{\"proj0\":{\"task0\":{\"id\":4,\"name\":\"Alpha\"},\"scene0\":{\"name\":\"Home\"}}}".getBytes("UTF-8"));
        out.close();
        Main main = startMain();
        ListView tasks = (ListView) main.findViewById(R.id.task_list);
        assertEquals("Alpha", tasks.getAdapter().getItem(0));
        assertEquals("Home", ((ListView) main.findViewById(R.id.scene_list)).getAdapter().getItem(0));

        ActionBar ab = main.getActionBar();
        assertEquals(4, ab.getTabCount());
        // The task list stays hidden until tab 0 is selected. Selecting it hides the variable
        // pane.
        assertEquals(View.GONE, tasks.getVisibility());
        ab.selectTab(ab.getTabAt(0));
        assertEquals(View.VISIBLE, tasks.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.variable_pane).getVisibility());
    }

    // J77: a stored tab slot is read back, a missing one gets the default; a missing file and an
    // id of -1 are refused.
    @Test
    public void tabStateLoadsStoredSlotsAndDefaults() throws Exception {
        // Only slot 0 is stored under "tib0". Slot 1 gets the default: User type, not visible, no
        // icon.
        TabInfo[] tabs = new TabInfo[2];
        AppPrefs.getPrefs(app).edit().putString("tib0", "{\"s\":2,\"v\":true}").commit();
        TabInfo.loadFromPrefs(AppPrefs.getPrefs(app), tabs);
        assertEquals(2, tabs[0].getType());
        assertTrue(tabs[0].getVisible());
        assertEquals(TabKind.User.ordinal(), tabs[1].getType());
        assertFalse(tabs[1].getVisible());
        assertFalse(tabs[1].hasIcon());

        File dir = app.getFilesDir();
        // The packed file holds only key "0", whose "i" object gives slot 0 an icon. Slot 1 has
        // none.
        FileOutputStream out = new FileOutputStream(new File(dir, "tabs"));
        out.write("{\"0\":{\"s\":2,\"v\":true,\"i\":{\"n\":\"hl_content_new\"}}}".getBytes("UTF-8"));
        out.close();
        TabInfo[] packed = new TabInfo[2];
        assertTrue(TabInfo.loadPacked(dir, "tabs", packed));
        assertTrue(packed[0].hasIcon());
        assertFalse(packed[1].hasIcon());
        // A missing file makes loadPacked return false.
        assertFalse(TabInfo.loadPacked(dir, "missing", new TabInfo[1]));

        // With an id of -1, addPid adds nothing, so the map stays null after clearing.
        TabInfo.clearPidMap();
        TabInfo.addPid(7, 1, -1);
        assertNull(TabInfo.getPidMap());
    }
}
