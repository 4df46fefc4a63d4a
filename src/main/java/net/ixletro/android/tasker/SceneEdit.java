package net.ixletro.android.tasker;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

/**
 * The scene editor, opened with the scene's name ("name"): shows the scene's elements on a
 * canvas. A long press on an element opens its action menu, one on empty canvas the menu of
 * elements to add (and paste); the menu sets the scene's background colour. Edits are stored in
 * the project data when the editor pauses.
 */
public class SceneEdit extends MyActivity implements View.OnTouchListener {

    private static final String TAG = "SceneEdit";

    /** The popup id of the paste entry of the add menu. */
    static final int PASTE_ID = 5834324;

    /** The element that was copied last, or null. */
    static SceneItem clipboard = null;

    /**
     * Holds the single pending long-press handler so move, up or cancel can stop it. There is at
     * most one per gesture.
     */
    final SceneEditHandler[] pendingTouches = new SceneEditHandler[1];
    View view;
    FrameLayout sceneRoot;
    SceneItem container;
    TaskState scene;
    /**
     * downX and downY are the touch-down point, which is also where create places a new element.
     * touchX and touchY are the latest pointer position.
     */
    int touchX, touchY, downX, downY;
    /**
     * In both indexes, -1 means no element.
     */
    int pressedIndex = -1;
    int selectedIndex = -1;
    int bgColour;
    PopupListWindow popup = null;

    private SceneUtils data;
    private BundleWrapper sceneData;
    private int savedSelection = -1;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        String name = getIntent().getStringExtra("name");
        data = SceneUtils.fromContext(this);
        // A missing scene store or name is treated like an unknown scene.
        sceneData = data == null || name == null ? null : data.getSceneData(name);
        if (sceneData == null) {
            AppLog.warn(TAG, "no scene " + name);
            // The editor closes before any view exists. onPause then returns early because
            // sceneData stays null.
            finish();
            return;
        }
        Main.setupActionBar(this, name);
        scene = new TaskState(sceneData);
        container = scene.getContainer();
        bgColour = scene.backgroundColor(this);
        FrameLayout canvas = new FrameLayout(this);
        sceneRoot = new FrameLayout(this);
        // Elements are laid out in a frame of the scene's own size, while the canvas fills the
        // window.
        canvas.addView(sceneRoot, new FrameLayout.LayoutParams(scene.width(), scene.height()));
        view = new View(this);
        // This empty view is added last, so it sits over the elements and takes every touch.
        // Elements made with a null listener never run their tasks while being edited.
        view.setOnTouchListener(this);
        canvas.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(canvas);
        showElements();
    }

    /** Puts the elements' views on the canvas again, over the background colour. */
    private void showElements() {
        sceneRoot.removeAllViews();
        sceneRoot.setBackgroundColor(bgColour);
        // A view can have only one parent, so each child is removed from the fresh container view
        // before it is added to sceneRoot, keeping its margins.
        FrameLayout root = (FrameLayout) container.makeView(this, null);
        // Index 0 is always taken, because each removal shifts the rest down.
        while (root.getChildCount() > 0) {
            View v = root.getChildAt(0);
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            root.removeViewAt(0);
            sceneRoot.addView(v, lp);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        touchX = (int) event.getX();
        touchY = (int) event.getY();
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = touchX;
            downY = touchY;
            int index = findIndexAt(this, touchX, touchY);
            setPressed(this, index);
            // Set here as well, because setPressed returns early on -1 and would leave the old
            // index behind.
            pressedIndex = index;
            pendingTouches[0] = new SceneEditHandler(this, 0);
            // The long press fires after the system long-press timeout unless it is cancelled
            // first.
            pendingTouches[0].sendEmptyMessageDelayed(0, ViewConfiguration.getLongPressTimeout());
            return true;
        case MotionEvent.ACTION_MOVE:
            int slop = ViewConfiguration.get(this).getScaledTouchSlop();
            // Moving past the touch slop drops the long press. The pressed mark stays until the
            // gesture ends.
            if (Math.abs(touchX - downX) > slop || Math.abs(touchY - downY) > slop)
                cancelPending();
            return true;
        // Up, cancel and any other masked action all end the press.
        default:
            cancelPending();
            setPressed(this, -1);
            return true;
        }
    }

    private void cancelPending() {
        if (pendingTouches[0] != null) {
            pendingTouches[0].removeMessages(0);
            pendingTouches[0] = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The string resource id doubles as the menu item id.
        menu.add(0, R.string.scene_bg_colour, 0, R.string.scene_bg_colour);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.string.scene_bg_colour)
            return super.onOptionsItemSelected(item);
        // The picker's colour arrives under "colour". Handling it on the main looper keeps
        // sceneRoot on the UI thread.
        ColourPickerDialog.newInstance(this, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                bgColour = msg.getData().getInt("colour");
                sceneRoot.setBackgroundColor(bgColour);
            }
        }, bgColour).show(this);
        return true;
    }

    /** Writes the edited scene into its stored form and saves the project data. */
    @Override
    protected void onPause() {
        super.onPause();
        if (sceneData == null)
            return;
        sceneData.putInt("bg", bgColour);
        List<SceneItem> items = container.items;
        // Elements are stored as item0 to itemN-1 in layer order, bottom first.
        for (int i = 0; i < items.size(); i++)
            sceneData.put(BundleWrapper.indexedKey("item", i), items.get(i).toData());
        // Stale keys are removed, stopping at the first missing one. With 5 stored and 3 left,
        // item3 and item4 go.
        for (int i = items.size(); sceneData.has(BundleWrapper.indexedKey("item", i)); i++)
            sceneData.toBundle().remove(BundleWrapper.indexedKey("item", i));
        // Saves on every pause, even when nothing changed.
        data.save(this);
    }

    /** Keeps the selection while the elements change; restoreState shows them again. */
    void saveState() {
        savedSelection = selectedIndex;
    }

    void restoreState() {
        showElements();
        // The saved selection comes back only when nothing is selected now.
        if (selectedIndex == -1)
            selectedIndex = savedSelection;
        refreshItem(this, selectedIndex);
    }

    void clearHover() {
        clearPressed(this);
    }

    void placeItem(SceneItem item, int x, int y) {
        item.setX(x);
        item.setY(y);
        item.refresh();
    }

    private static boolean valid(SceneEdit edit, int index) {
        return index >= 0 && index < edit.container.items.size();
    }

    static void clearPressed(SceneEdit edit) {
        // pressedIndex can be out of range after a delete, so it is checked before use.
        if (valid(edit, edit.pressedIndex) && edit.container.getItem(edit.pressedIndex).getView() != null)
            edit.container.getItem(edit.pressedIndex).getView().setPressed(false);
    }

    /** Marks element index pressed; -1 only clears the mark, so the last pressed one can be redrawn. */
    static void setPressed(SceneEdit edit, int index) {
        // The old mark is cleared first, so at most one element shows as pressed.
        clearPressed(edit);
        if (index == -1)
            return;
        edit.pressedIndex = index;
        if (valid(edit, index) && edit.container.getItem(index).getView() != null)
            edit.container.getItem(index).getView().setPressed(true);
    }

    static void refreshItem(SceneEdit edit, int index) {
        if (valid(edit, index)) {
            SceneItem item = edit.container.getItem(index);
            item.refresh();
            if (item.getView() != null)
                item.getView().setSelected(index == edit.selectedIndex);
        }
    }

    /** The topmost element under x, y, or -1. */
    static int findIndexAt(SceneEdit edit, int x, int y) {
        List<SceneItem> items = edit.container.items;
        // Searches from last to first, because later elements are drawn on top.
        for (int i = items.size() - 1; i >= 0; i--) {
            SceneItem item = items.get(i);
            View v = item.getView();
            // A size of 0 falls back to the view's size, and with no view to 0, which is never
            // hit. At x 10 with a view 50 wide, hits are 10 to 59.
            int w = item.w > 0 ? item.w : v == null ? 0 : v.getWidth();
            int h = item.h > 0 ? item.h : v == null ? 0 : v.getHeight();
            if (x >= item.x && x < item.x + w && y >= item.y && y < item.y + h)
                return i;
        }
        return -1;
    }

    /** Opens the menu of elements to add at x, y (and paste, when something was copied). */
    static void addItemAt(SceneEdit edit, int x, int y, View root) {
        // Stores the point so create places the new element where the menu was opened.
        edit.downX = x;
        edit.downY = y;
        PopupListWindow popup = new PopupListWindow(edit, root);
        // Each type's ordinal is its popup id.
        for (ItemType type : ItemType.values())
            popup.addSortedItem(type.ordinal(), type.name(), -1);
        if (clipboard != null)
            popup.addModeItemRes(PASTE_ID, R.string.scene_paste, PositionMode.Bottom);
        // The current element count makes the new element go on top.
        popup.setOnDismissCallback(new AddItemListener(edit, edit.container.items.size(), x));
        edit.popup = popup;
        popup.show();
    }

    /** Selects element index and opens its action menu. */
    static void selectIndex(SceneEdit edit, int index) {
        int old = edit.selectedIndex;
        edit.selectedIndex = index;
        // Redrawing the old index removes its selected look. An old value of -1 is ignored by
        // refreshItem.
        refreshItem(edit, old);
        refreshItem(edit, index);
        // index must be valid, since getItem is called without a check.
        PopupListWindow popup = new PopupListWindow(edit, edit.container.getItem(index).getView());
        for (ItemAction action : ItemAction.values())
            popup.addSortedItem(action.ordinal(), action.name(), -1);
        popup.setOnDismissCallback(new ItemActionListener(edit, index, edit.container.getItem(index)));
        edit.popup = popup;
        popup.show();
    }

    static void deleteSelection(SceneEdit edit) {
        if (valid(edit, edit.selectedIndex)) {
            // The view is removed first, because getItem needs the index before the list shrinks.
            // Later elements move down by one.
            edit.sceneRoot.removeView(edit.container.getItem(edit.selectedIndex).getView());
            edit.container.items.remove(edit.selectedIndex);
            edit.selectedIndex = -1;
        }
    }

    static int getCanvasWidth(SceneEdit edit) {
        return edit.scene.width();
    }

    static int getCanvasHeight(SceneEdit edit) {
        return edit.scene.height();
    }

    /** Moves the selected element to layer (0 = behind every other). */
    static void setBackgroundLayer(SceneEdit edit, int layer) {
        if (valid(edit, edit.selectedIndex)) {
            List<SceneItem> items = edit.container.items;
            // min is evaluated before remove, using the full size, so the insert index is at most
            // the new size. With 4 elements, any layer of 3 or more puts the element on top.
            items.add(Math.min(layer, items.size() - 1), items.remove(edit.selectedIndex));
            edit.selectedIndex = layer;
            edit.showElements();
        }
    }

    /** Moves the selected element one layer up, from the top back to the bottom. */
    static void changeDepth(SceneEdit edit) {
        if (valid(edit, edit.selectedIndex))
            setBackgroundLayer(edit, (edit.selectedIndex + 1) % edit.container.items.size());
    }

    /** There is no element editor: a new element (index -1) is added, and the element selected. */
    static void openItemEditor(SceneEdit edit, int index, SceneItem item) {
        if (index == -1)
            index = edit.container.items.indexOf(item);
        if (index == -1) {
            edit.container.items.add(item);
            index = edit.container.items.size() - 1;
        }
        edit.selectedIndex = index;
    }

    /** Puts item at index of the elements, at x. */
    static void insertItemAt(SceneEdit edit, SceneItem item, int index, int x) {
        List<SceneItem> items = edit.container.items;
        // The index is clamped to 0 through size, so -5 goes first and 99 goes last. Only x
        // changes, y is kept.
        items.add(Math.max(0, Math.min(index, items.size())), item);
        item.setX(x);
    }
}
