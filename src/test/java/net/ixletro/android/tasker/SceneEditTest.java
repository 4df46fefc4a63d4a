package net.ixletro.android.tasker;

import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SceneEditTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Scene S, 720x1280: a TEXT element (0) at 10,10 100x50 and a RECT (1) at 200,200 100x100. */
    private static final String ITEMS = ",\"item0\":{\"type\":\"TEXT\",\"name\":\"t\",\"x\":10,\"y\":10,\"w\":100,\"h\":50,\"text\":\"Hi\"}"
            + ",\"item1\":{\"type\":\"RECT\",\"name\":\"r\",\"x\":200,\"y\":200,\"w\":100,\"h\":100,\"colour\":-65536}";

    @Before
    public void reset() throws Exception {
        // These static fields keep their values from one test to the next, so each one is cleared
        // before a test runs.
        SceneEdit.clipboard = null;
        ((Map) ReflectionHelpers.getStaticField(Profiles.class, "scenes")).clear();
        ReflectionHelpers.setStaticField(WallpaperHelper.class, "savedWallpaper", null);
        // The data file is rewritten before every test, so Main lists scene S in row 0 and each
        // test starts from the same two elements.
        FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), SceneUtils.DATA_FILE));
        // -2130771968 is 0x80FF0000, red at alpha 0x80, where the colour picker's alpha bar
        // starts; -65536 is 0xFFFF0000, the red the RECT is drawn in.
        out.write(("{\"proj0\":{\"scene0\":{\"name\":\"S\",\"width\":720,\"height\":1280,\"type\":\"ActivityFullWindow\",\"bg\":-2130771968"
                + ITEMS + "}}}").getBytes("UTF-8"));
        out.close();
    }

    /** Main with the project; a tap on scene row 0 gives the editor's intent. */
    private Intent tapScene(ActivityController<Main> main) {
        ListView list = (ListView) main.get().findViewById(R.id.scene_list);
        list.getOnItemClickListener().onItemClick(list, null, 0, 0);
        // This takes the intent off the shadow's queue, so a second call returns the next one
        // started.
        return shadowOf(app).getNextStartedActivity();
    }

    /** The contacts provider as an app without the contacts permission meets it. */
    public static class RefusingContacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * The editor's photo load opens the stream here; the SecurityException must surface as a
         * logged "permission denied" and a null bitmap.
         */
        @Override public AssetFileDescriptor openAssetFile(Uri uri, String mode) { throw new SecurityException("no READ_CONTACTS"); }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The editor as the Scenes tab opens it. */
    private SceneEdit open() {
        Intent i = tapScene(Robolectric.buildActivity(Main.class).setup());
        return Robolectric.buildActivity(SceneEdit.class, i).setup().get();
    }

    private static void touch(SceneEdit edit, int action, int x, int y) {
        long t = SystemClock.uptimeMillis();
        edit.view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private static void longPress(SceneEdit edit, int x, int y) {
        touch(edit, MotionEvent.ACTION_DOWN, x, y);
        // Running the main looper for the long-press timeout lets the pending long-press message
        // fire.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout(), TimeUnit.MILLISECONDS);
    }

    /** Picks the row of id in the popup, as a tap on it does. */
    private static void pick(PopupListWindow popup, int id) {
        // selectAndDismiss takes a row position, so the id is first mapped to its row through ids.
        popup.selectAndDismiss(popup.ids.indexOf(id), false);
        ShadowLooper.idleMainLooper();
    }

    // Scenes tab: a tap opens the editor with the scene's name, a long press shows the scene.
    @Test
    public void scenesTabOpensEditorAndLongPressShowsScene() {
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
        Intent i = tapScene(main);
        assertEquals(SceneEdit.class.getName(), i.getComponent().getClassName());
        assertEquals("S", i.getStringExtra("name"));
        ListView list = (ListView) main.get().findViewById(R.id.scene_list);
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
        assertEquals(SceneActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(Profiles.getScene("S"));
    }

    // J37: a long press on an element selects it and opens its menu; moving away or onto
    // another element selects nothing.
    @Test
    public void longPressSelectsElementUnlessFingerMoved() {
        SceneEdit edit = open();
        // 250,250 lies inside the RECT (200..300 on both axes), so element 1 is the one selected.
        longPress(edit, 250, 250);
        assertEquals(1, edit.selectedIndex);
        // The pending long-press message is cleared once it has fired.
        assertNull(edit.pendingTouches[0]);
        assertTrue(edit.popup.isShowing());
        assertEquals(ItemAction.values().length, edit.popup.getCount());

        SceneEdit other = open();
        touch(other, MotionEvent.ACTION_DOWN, 250, 250);
        // 20,20 lies inside the TEXT element (10..110 by 10..60), so the finger has moved onto
        // another element before the timeout.
        touch(other, MotionEvent.ACTION_MOVE, 20, 20);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(other.popup);
        touch(other, MotionEvent.ACTION_DOWN, 250, 250);
        // Moving the recorded touch point and firing the pending message by hand acts as a finger
        // that moved before the long press ran.
        other.touchX = 20;
        other.touchY = 20;
        other.pendingTouches[0].handleMessage(Message.obtain());
        assertEquals(-1, other.selectedIndex);
        assertNull(other.popup);
        // The element under the first touch must not be left in the pressed state.
        assertFalse(other.container.getItem(1).getView().isPressed());
    }

    // J29: popup rows in order, a pick gives its id and text, one callback; no pick, no selection.
    @Test
    public void popupListOrdersRowsAndReportsPick() {
        SceneEdit edit = open();
        final List<PopupListWindow> calls = new ArrayList<PopupListWindow>();
        PopupListWindow popup = new PopupListWindow(edit, edit.view);
        // Sorted rows order case-insensitively ("A" before "b"), the Top row goes first and the
        // bottom row last, giving [t, A, b, c, z].
        popup.addSortedItem(1, "b", -1).addSortedItem(2, "A", -1).addSortedItem(3, "c", -1)
                .addBottomItemWithIcon(4, "z", null).addIconItem(5, "t", null, PositionMode.Top);
        popup.setOnDismissCallback(new EventListener() {
            @Override
            public void onEvent(PopupListWindow p) {
                calls.add(p);
            }
        });
        popup.show();
        ShadowLooper.idleMainLooper();
        assertEquals("[t, A, b, c, z]", popup.labels.toString());
        ListView lv = popup.getListView();
        // The light theme's popup panel is light, so its rows take dark text.
        TextView row = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.text1);
        assertTrue(Color.luminance(row.getCurrentTextColor()) < 0.5f);
        // Row 1 is "A" with id 2, after the Top row "t".
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(2, popup.getSelectedValue());
        assertEquals("A", popup.getSelectedText());
        assertEquals(1, calls.size());

        PopupListWindow none = new PopupListWindow(edit, edit.view);
        // Id 99 is not in the list, so nothing is selected.
        none.addSortedItem(1, "b", -1).setSelection(99, false, false);
        none.show();
        none.dismiss();
        assertTrue(none.hasNoSelection());
        assertFalse(none.hasValidSelection());
    }

    // J38: Copy puts a copy on the clipboard; SetForeground centres the element at canvas size;
    // no pick changes nothing.
    @Test
    public void itemMenuCopiesAndSetsForeground() {
        SceneEdit edit = open();
        // 20,20 hits the TEXT element. Dismissing without a pick must leave the clipboard empty
        // and x at 10.
        longPress(edit, 20, 20);
        PopupListWindow popup = edit.popup;
        popup.dismiss();
        ShadowLooper.idleMainLooper();
        assertNull(SceneEdit.clipboard);
        assertEquals(10, edit.container.getItem(0).getX());

        SceneEdit.selectIndex(edit, 0);
        pick(edit.popup, ItemAction.Copy.ordinal());
        // The clipboard holds a separate copy, not the element itself.
        assertNotSame(edit.container.getItem(0), SceneEdit.clipboard);
        assertEquals("t", SceneEdit.clipboard.name);

        SceneEdit.selectIndex(edit, 0);
        pick(edit.popup, ItemAction.SetForeground.ordinal());
        SceneItem item = edit.container.getItem(0);
        // 360 and 640 are half of the 720x1280 canvas; width and height become the full canvas.
        assertEquals(360, item.getX());
        assertEquals(640, item.getY());
        assertEquals(720, item.w);
        assertEquals(1280, item.h);
    }

    // J39: a long press on empty canvas offers the element types (and paste once something is
    // copied), also after an element's menu closed unused; TEXT adds a selected element that is
    // stored and shown with the scene.
    @Test
    public void addMenuAddsTextElementShownWithScene() {
        ActivityController<SceneEdit> c = Robolectric.buildActivity(SceneEdit.class, tapScene(Robolectric.buildActivity(Main.class).setup())).setup();
        SceneEdit edit = c.get();
        longPress(edit, 250, 250);
        // The element menu is closed unused first, so the next long press on empty canvas must
        // still open the add menu.
        edit.popup.dismiss();
        ShadowLooper.idleMainLooper();
        // 500,900 is outside both elements.
        longPress(edit, 500, 900);
        // With an empty clipboard the add menu has exactly one row per element type.
        assertEquals(ItemType.values().length, edit.popup.getCount());
        edit.popup.dismiss();
        ShadowLooper.idleMainLooper();
        assertEquals(2, edit.container.items.size());

        longPress(edit, 500, 900);
        pick(edit.popup, ItemType.TEXT.ordinal());
        assertEquals(3, edit.container.items.size());
        SceneItem added = edit.container.getItem(2);
        assertEquals(ItemType.TEXT, added.getItemType());
        assertEquals(2, edit.selectedIndex);
        // The new element is also added as a view under the scene root.
        assertEquals(3, edit.sceneRoot.getChildCount());

        SceneEdit.clipboard = edit.container.getItem(0).copy(true);
        longPress(edit, 500, 100);
        // A filled clipboard adds one paste row.
        assertEquals(ItemType.values().length + 1, edit.popup.getCount());
        pick(edit.popup, SceneEdit.PASTE_ID);
        SceneItem pasted = edit.container.getItem(3);
        assertEquals("t", pasted.name);
        // The pasted element is placed at the x of the long press.
        assertEquals(500, pasted.getX());
        assertEquals(4, pasted.getId());

        // Pausing the editor stores the scene, so the show path below loads all four elements.
        c.pause();
        assertTrue(Profiles.showScene(app, "S"));
        Robolectric.buildActivity(SceneActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        View root = Profiles.getScene("S").getRootView();
        assertEquals(4, ((android.view.ViewGroup) root).getChildCount());
        // Child 2 is the added TEXT element, whose text is its type name.
        assertEquals("TEXT", ((TextView) ((android.view.ViewGroup) root).getChildAt(2)).getText().toString());
    }

    // J40: the menu's colour picker sends the chosen colour, which the scene keeps; a picker
    // recreated without its handler drops it.
    @Test
    public void colourPickerSetsSceneBackground() {
        ActivityController<SceneEdit> c = Robolectric.buildActivity(SceneEdit.class, tapScene(Robolectric.buildActivity(Main.class).setup())).setup();
        SceneEdit edit = c.get();
        assertTrue(shadowOf(edit).clickMenuItem(R.string.scene_bg_colour));
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        SeekBar alpha = (SeekBar) dialog.findViewById(R.id.alpha_seeker);
        // 0x80 is the alpha of the stored background 0x80FF0000.
        assertEquals(0x80, alpha.getProgress());
        alpha.setProgress(0x40);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The new alpha 0x40 is combined with the unchanged red: 0x40FF0000.
        assertEquals(0x40FF0000, edit.bgColour);
        c.pause();
        // The colour is kept after the editor pauses, not only in the open editor.
        assertEquals(0x40FF0000, SceneUtils.fromContext(app).loadScene("S").backgroundColor(app));

        ColourPickerDialog recreated = new ColourPickerDialog();
        // Empty arguments give a dialog with no handler, so confirming it only logs and leaves the
        // colour as it was.
        recreated.setArguments(new android.os.Bundle());
        recreated.show(edit);
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(DeviceHelpersTest.logged("DFB", "no handler"));
        assertEquals(0x40FF0000, edit.bgColour);
    }

    // J41: the scene's rectangle and the circle dots are drawn shapes; zero sizes give null.
    @Test
    public void shapeBitmapsDrawFillAndRejectBadSizes() {
        SceneEdit edit = open();
        // The RECT's background bitmap is 100 wide like the element and filled with its colour,
        // red, to the corners.
        Bitmap rect = ((BitmapDrawable) edit.container.getItem(1).getView().getBackground()).getBitmap();
        assertEquals(100, rect.getWidth());
        assertEquals(Color.RED, rect.getPixel(0, 0));
        assertEquals(Color.RED, rect.getPixel(99, 99));

        // In a 10x10 dot the centre is filled while the corner lies outside the circle and stays
        // transparent.
        Bitmap dot = new CircleBitmapTransform("#FF00FF00").transform(app, 10, 10, null);
        assertEquals(Color.GREEN, dot.getPixel(5, 5));
        assertEquals(Color.TRANSPARENT, dot.getPixel(0, 0));

        // A zero width gives no bitmap and a logged "bad dims".
        assertNull(new RoundRectBitmap("#FFFF0000").createBitmap(app, 0, 10, null, "x"));
        assertTrue(DeviceHelpersTest.logged("MyRect", "bad dims"));
        assertNull(BitmapUtil.createBitmapSafe(0, 5));
    }

    // J42: a file image loads at its size, thresholds, grows to a minimum, and saves; bad input or a
    // refused contacts photo gives null or false.
    @Test
    public void bitmapLoadFilterSave() throws Exception {
        Bitmap b = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        File f = new File(app.getFilesDir(), "a.png");
        assertEquals(ImageFormat.PNG, BitmapUtil.getFormatForFile(f));
        assertEquals(ImageFormat.JPEG, BitmapUtil.getFormatForFile(new File("a.jpg")));
        assertTrue(BitmapUtil.saveBitmap(b, f, ImageFormat.PNG, 100));
        assertEquals(2, BitmapFactory.decodeFile(f.getPath()).getWidth());
        // With -1, -1 the image comes back at its stored size, 2x2.
        Bitmap read = BitmapUtil.fromUri(app, Uri.fromFile(f), -1, -1, "t");
        assertEquals(2, read.getWidth());
        assertEquals(2, read.getHeight());
        // At threshold 700 white stays white and black stays black.
        assertEquals(Color.WHITE, BitmapUtil.threshold(read, 700).getPixel(0, 0));
        b.eraseColor(Color.BLACK);
        assertEquals(Color.BLACK, BitmapUtil.threshold(b, 700).getPixel(1, 1));
        // both sides short: the one that must grow most decides, and both reach their minimum
        Bitmap wide = BitmapUtil.resizeBitmapToMin(Bitmap.createBitmap(100, 10, Bitmap.Config.ARGB_8888), 200, 105);
        assertEquals(105, wide.getHeight());
        assertEquals(1050, wide.getWidth());

        assertNull(BitmapUtil.fromUri(app, null, -1, -1, "t"));
        // Only schemes the loader handles are read; ftp is logged by name and gives null.
        assertNull(BitmapUtil.fromUri(app, Uri.parse("ftp://h/a.png"), -1, -1, "t"));
        assertTrue(DeviceHelpersTest.logged("MyBitmap", "unhandled scheme: ftp"));
        // The refusing provider is registered under the contacts authority, so the photo URI below
        // reaches it.
        Robolectric.setupContentProvider(RefusingContacts.class, "com.android.contacts");
        assertNull(BitmapUtil.fromUri(app, Uri.parse("content://com.android.contacts/contacts/1/photo"), -1, -1, "t"));
        assertTrue(DeviceHelpersTest.logged("MyBitmap", "permission denied"));
        // The directory "none" does not exist, so the save returns false.
        assertFalse(BitmapUtil.saveBitmap(b, new File(app.getFilesDir(), "none/b.png"), ImageFormat.PNG, 100));
    }

    // J43: the wallpaper is set through the manager; sizes fall back to the defaults; a restore
    // with nothing saved only warns, one with a saved drawable sets its pixels.
    @Test
    public void wallpaperSetSizesAndRestoreWithoutSaved() {
        Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        WallpaperHelper.setWallpaper(app, b);
        assertTrue(b.sameAs(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM)));
        assertEquals(800, WallpaperHelper.getDesiredWidth(app));
        assertEquals(480, WallpaperHelper.getDesiredHeight(app));
        WallpaperHelper.restoreWallpaper(app);
        assertTrue(DeviceHelpersTest.logged("Wallpaper", "no wallpaper stored"));

        // a saved wallpaper (the manager's drawable, which the shadow does not give) comes back
        Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ReflectionHelpers.setStaticField(WallpaperHelper.class, "savedWallpaper", new BitmapDrawable(app.getResources(), red));
        WallpaperHelper.restoreWallpaper(app);
        assertEquals(Color.RED, shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(1, 1));
    }
}
