package net.ixletro.android.tasker;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a launcher would: sends MAIN/LAUNCHER to the app, prints what each screen
 * that opens holds and saves a PNG of it under target/. Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** A small project: task "Greet", scene "Hello" whose button runs it, a profile with a cell state. */
    private static final String PROJECT = "{\"proj0\":{"
            + "\"prof\":{\"task\":1},\"ctx0\":{\"code\":341,\"item\":7,\"data\":\"GSM:*\"},"
            + "\"task0\":{\"id\":1,\"name\":\"Greet\",\"act0\":{\"code\":30,\"arg0\":\"Hello %DEVMOD\"},"
            + "\"act1\":{\"code\":37},\"act2\":{\"code\":664,\"arg0\":\"inside\"},\"act3\":{\"code\":38}},"
            + "\"scene0\":{\"name\":\"Hello\",\"width\":300,\"height\":200,\"type\":\"Dialog\",\"bg\":-1118482,"
            + "\"item0\":{\"type\":\"TEXT\",\"name\":\"Title\",\"x\":20,\"y\":20,\"w\":260,\"h\":60,\"text\":\"Hello\"},"
            + "\"item1\":{\"type\":\"RECT\",\"name\":\"Box\",\"x\":20,\"y\":100,\"w\":120,\"h\":80,\"colour\":-16744320},"
            + "\"item2\":{\"type\":\"BUTTON\",\"name\":\"Go\",\"x\":160,\"y\":100,\"w\":120,\"h\":80,\"text\":\"Go\",\"task\":1}}}}";

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The project must be on disk before the first activity starts, so every screen has a
        // task, a scene and a profile to list.
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), SceneUtils.DATA_FILE))) {
            out.write(PROJECT.getBytes("UTF-8"));
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        // Makes the intent explicit; show reads the class name from its component. get(0) throws
        // if the manifest declares no launcher activity.
        launch.setClassName(app, found.get(0).activityInfo.name);
        Activity tasker = show(launch);
        // The launcher activity starts another activity, and the intent it started is what opens
        // the home screen.
        Activity main = show(shadowOf(tasker).getNextStartedActivity());

        // The other screens open through the program's own joins: taps in the home screen's tabs
        // and in the task editor.
        Activity taskEdit = show(click(main, R.id.task_list));
        show(click(taskEdit, R.id.action_list));
        taskEdit.findViewById(R.id.add_action).performClick();
        // The add_action tap starts an activity instead of changing this one.
        show(shadowOf(taskEdit).getNextStartedActivity());
        show(click(main, R.id.scene_list));
        ListView scenes = (ListView) main.findViewById(R.id.scene_list);
        // A long press on the first scene row, handed straight to the listener with no row view.
        scenes.getOnItemLongClickListener().onItemLongClick(scenes, null, 0, 0);
        show(shadowOf(main).getNextStartedActivity());
        show(click(main, R.id.profile_list));
    }

    /** Taps the first row of the activity's list and gives the intent that the tap started. */
    private static Intent click(Activity a, int listId) {
        ListView list = (ListView) a.findViewById(listId);
        // The id comes from the adapter so listeners that use the id get the row's real one.
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        // Null when the tap started nothing, and show would then throw.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Starts the activity of the intent, prints what its screen holds and saves a PNG of it. */
    private static Activity show(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start and resume and makes the window visible, so views have a size
        // to print and draw.
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        // Runs work the screen posted, so lists are filled before they are printed.
        shadowOf(Looper.getMainLooper()).idle();
        View root = a.getWindow().getDecorView();
        System.out.println("== screen " + cls.getSimpleName());
        print(root, "");
        save(root, new File("target/screen-" + cls.getSimpleName() + ".png"));
        return a;
    }

    private static void print(View v, String indent) {
        // Views without an id have a non-positive id and print none.
        String id = v.getId() > 0 ? " id=" + name(v) : "";
        String text = v instanceof TextView ? " text=\"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text
                + " " + v.getWidth() + "x" + v.getHeight() + (v.getVisibility() == View.VISIBLE ? "" : " hidden"));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                print(((ViewGroup) v).getChildAt(i), indent + "  ");
    }

    private static String name(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            // Ids with no resource entry print as a number.
            return Integer.toString(v.getId());
        }
    }

    private static void save(View root, File f) throws Exception {
        // A view with zero width or height would make createBitmap throw; the minimum of 1 still
        // gives a 1x1 image.
        Bitmap bm = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bm));
        // target/ is relative to the working directory, the project root under mvn.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + f.getAbsolutePath());
    }
}
