package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A scene: its size, how it is shown, its colours and bar items and its elements (SceneItem),
 * and while shown the activity that hosts it. Stored form, beside the tasks of a project under
 * "scene0", "scene1", ...: "name", "width", "height", "type" (a SceneDisplayType name, default
 * Dialog), "bg" (colour), "orientation" (a Configuration orientation, 0 = any), "title",
 * "subtitle", "icon" (an ItemIcon name), "home" (home button enabled), "passive" (its tasks are
 * passive ones), tabs under "tab0", ..., menu entries (ListItem) under "menu0", ... and elements
 * under "item0", ....
 */
public class TaskState {

    private static final String TAG = "TaskState";

    /** The transition used when none is given. */
    static SceneTransitionType defaultTransition = SceneTransitionType.Fade;

    private final String name;
    private int width, height;
    private SceneDisplayType displayType;
    private final int bgColour;
    private final int wantedOrientation;
    private final String title, subtitle, icon;
    private final boolean homeEnabled, passive;
    private final List<String> tabs = new ArrayList<String>();
    private final List<ListItem> menu = new ArrayList<ListItem>();
    private final SceneItem container;

    private int orientation = Configuration.ORIENTATION_UNDEFINED, orientationBeforeChange;
    private int horizontalOffset, verticalOffset;
    private int savedTab = -1;
    private boolean pendingLayout = false;
    boolean active = false;
    Activity activity = null;
    private SceneEventListener eventListener = null;

    /** Set while a task of the scene runs (Profiles.setRunning); bundle holds its variables. */
    boolean running = false;
    Bundle bundle = null;

    /**
     * Indexed lists ("tab", "menu", "item") are read from 0 up to the first missing key, so a gap
     * in the numbering ends that list.
     */
    TaskState(BundleWrapper data) {
        name = data.getString("name");
        width = data.getInt("width");
        height = data.getInt("height");
        // valueOf throws IllegalArgumentException when "type" is not a SceneDisplayType name. A
        // missing "type" gives Dialog.
        displayType = data.has("type") ? SceneDisplayType.valueOf(data.getString("type")) : SceneDisplayType.Dialog;
        // A missing "bg" gives opaque white.
        bgColour = data.has("bg") ? data.getInt("bg") : 0xFFFFFFFF;
        wantedOrientation = data.getInt("orientation");
        title = data.getString("title");
        subtitle = data.getString("subtitle");
        icon = data.getString("icon");
        homeEnabled = data.getBoolean("home");
        passive = data.getBoolean("passive");
        for (int i = 0; data.has(BundleWrapper.indexedKey("tab", i)); i++)
            tabs.add(data.getString(BundleWrapper.indexedKey("tab", i)));
        for (int i = 0; data.has(BundleWrapper.indexedKey("menu", i)); i++)
            menu.add(new ListItem(data.getBundle(BundleWrapper.indexedKey("menu", i))));
        List<SceneItem> items = new ArrayList<SceneItem>();
        for (int i = 0; data.has(BundleWrapper.indexedKey("item", i)); i++)
            items.add(new SceneItem(data.getBundle(BundleWrapper.indexedKey("item", i))));
        // All elements hang under this one container. hasType, makeViews and requestDefaultFocus
        // walk only its direct items.
        container = new SceneItem(items);
    }

    /**
     * The split rests on constant names: renaming a SceneDisplayType constant changes whether it
     * counts as full or overlay.
     */
    public static boolean isFullDisplay(SceneDisplayType type) {
        return type.name().startsWith("Activity");
    }

    public static boolean isOverlayDisplay(SceneDisplayType type) {
        return type.name().startsWith("Overlay");
    }

    /**
     * Every type but Slide gets the fade animations, in and out alike.
     */
    public static int enterAnimFor(SceneTransitionType type) {
        return type == SceneTransitionType.Slide ? R.anim.slide_in : R.anim.fadein;
    }

    public static int exitAnimFor(SceneTransitionType type) {
        return type == SceneTransitionType.Slide ? R.anim.slide_out : R.anim.fadeout;
    }

    /** The source name of a run from scene taskId: the scene, or element name of it. */
    public static String resolveName(String taskId, String name) {
        // Scene "Main" with element "Ok" gives "Main:Ok". A null element name gives "Main".
        return name == null ? taskId : taskId + ":" + name;
    }

    /** The %event_type of an event's BundleEntry pairs, or null. */
    public static String getEventName(ArrayList pairs) {
        // The loop does not stop at a match, so the last %event_type pair wins. An element that is
        // not a BundleEntry throws ClassCastException.
        String event = null;
        for (Iterator it = pairs.iterator(); it.hasNext(); ) {
            BundleEntry e = (BundleEntry) it.next();
            if (e.key.equals("%event_type"))
                event = e.value;
        }
        return event;
    }

    public String label() {
        return name;
    }

    public String getTaskId() {
        return name;
    }

    public boolean isPassiveTask() {
        return passive;
    }

    public boolean isRunning() {
        return running;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    /**
     * The new size reaches the root view only at the next applyPendingLayout.
     */
    public void setSize(int w, int h) {
        width = w;
        height = h;
        pendingLayout = true;
    }

    /** Full-window and full-display scenes take the size they are given; the others keep theirs. */
    public boolean isSizeFixed() {
        return !isFullDisplay(displayType);
    }

    public SceneDisplayType getDisplayType() {
        return displayType;
    }

    public void setDisplayType(SceneDisplayType type) {
        displayType = type;
    }

    public int backgroundColor(Context ctx) {
        return bgColour;
    }

    /** A translucent dialog theme for dialogs, an action-bar theme for full windows. */
    public int themeRes(Context ctx) {
        return isFullDisplay(displayType) ? R.style.SceneFullTheme : R.style.SceneDialogTheme;
    }

    /** The orientation the scene wants, a Configuration orientation (0 = any). */
    public int orientation() {
        return wantedOrientation;
    }

    /** Records the orientation the scene is shown in. */
    public void setOrientation(int o) {
        orientation = o;
    }

    /**
     * Until setOrientation is first called, orientation is ORIENTATION_UNDEFINED. Call this before
     * the change is recorded, or needsWindowUpdate compares against a stale value.
     */
    public void beginConfigChange() {
        orientationBeforeChange = orientation;
    }

    /** True when the orientation changed since beginConfigChange: the window is sized again. */
    public boolean needsWindowUpdate() {
        return orientation != orientationBeforeChange;
    }

    public void setOffsets(int h, int v) {
        horizontalOffset = h;
        verticalOffset = v;
    }

    public SceneItem getContainer() {
        return container;
    }

    public boolean hasType(ItemType type) {
        for (SceneItem item : container.items)
            if (item.type == type)
                return true;
        return false;
    }

    /** Hosts the scene in activity: its views are made there when it has none yet. */
    public void attach(Activity a) {
        activity = a;
        // Views made for an earlier activity are kept here; reparent always makes new ones.
        if (container.getView() == null)
            makeViews(a);
    }

    /** Makes the views again for a, when the old ones still belong to another window. */
    public void reparent(Activity a) {
        activity = a;
        makeViews(a);
    }

    /**
     * Each element's events go to a TaskEventDispatcher; an element with a delay runs its task
     * and fades in that long after showing.
     */
    private void makeViews(Context ctx) {
        // Each call posts the delayed runs again on the new root. item.delay is in milliseconds,
        // as postDelayed takes it.
        View root = container.makeView(ctx, new TaskEventDispatcher(this, ctx));
        for (SceneItem item : container.items)
            if (item.delay > 0)
                root.postDelayed(new DelayedTaskRunnable(item, ctx, name, item.delay), item.delay);
        // A new root has not got the scene size yet.
        pendingLayout = true;
    }

    public View getRootView() {
        return container.getView();
    }

    public boolean hasPendingLayout() {
        return pendingLayout;
    }

    /** Gives the root view the scene's size, so that its background fills the scene. */
    public void applyPendingLayout() {
        // The views must exist (attach or reparent first), or root is null here.
        View root = container.getView();
        // Only minimums: content bigger than the scene can still grow the root.
        root.setMinimumWidth(width);
        root.setMinimumHeight(height);
        root.requestLayout();
        pendingLayout = false;
    }

    public void setActive(boolean a) {
        active = a;
    }

    public boolean isOverlay() {
        return isOverlayDisplay(displayType);
    }

    public void setEventListener(SceneEventListener l) {
        eventListener = l;
    }

    public void fireEvent(SceneEvent event, Bundle data) {
        AppLog.info(TAG, name + ": " + event);
        if (eventListener != null)
            eventListener.onSceneEvent(event, data);
    }

    /** Focuses the first text field; false when the scene has none. */
    public boolean requestDefaultFocus(Activity a) {
        // Only the first TEXTEDIT in element order that has a view is tried.
        for (SceneItem item : container.items)
            if (item.type == ItemType.TEXTEDIT && item.getView() != null)
                return item.getView().requestFocus();
        return false;
    }

    /** The scene's elements take the keys they get through their views; none are left here. */
    public boolean onKeyEvent(KeyEvent event) {
        return false;
    }

    public String[] tabNames(Context ctx) {
        return tabs.toArray(new String[tabs.size()]);
    }

    public void selectTab(int index) {
        savedTab = index;
    }

    public int savedTab() {
        return savedTab;
    }

    public boolean hasTitle() {
        return title != null;
    }

    public String title(Context ctx) {
        return title;
    }

    public boolean hasSubtitle() {
        return subtitle != null;
    }

    public String subtitle(Context ctx) {
        return subtitle;
    }

    public boolean hasIcon() {
        return icon != null;
    }

    public Drawable icon(Context ctx) {
        return new ItemIcon(icon).resolve(ctx);
    }

    public boolean isHomeEnabled() {
        return homeEnabled;
    }

    /** Home closes the scene when the scene enables it. */
    public boolean onHomeSelected() {
        // Returns false without closing when home is off or the host is not a SceneActivity.
        if (!homeEnabled || !(activity instanceof SceneActivity))
            return false;
        ((SceneActivity) activity).finishScene();
        return true;
    }

    public boolean hasMenu() {
        return !menu.isEmpty();
    }

    public Iterable<ListItem> menuEntries() {
        return menu;
    }

    public String menuLabel() {
        return name;
    }

    /** Runs the task of menu entry index, named by its title. */
    public boolean onMenuItem(Activity a, int index, String itemTitle) {
        // An index outside the menu runs nothing and returns false.
        if (index < 0 || index >= menu.size())
            return false;
        // Same pairs as an element tap, so getEventName gives "tap" and %element_name holds the
        // entry title.
        ArrayList pairs = new ArrayList();
        pairs.add(new BundleEntry("%element_name", itemTitle));
        pairs.add(new BundleEntry("%event_type", "tap"));
        new TaskEventDispatcher(this, a).handleEvent(menu.get(index).task, null, 0, pairs);
        return true;
    }
}
