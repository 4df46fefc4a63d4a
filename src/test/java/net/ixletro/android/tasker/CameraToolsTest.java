package net.ixletro.android.tasker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CameraToolsTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The queue is static; it is cleared so that index 0 and size in timerWidgetTap count only
        // this test's tasks.
        ExecuteService.queue.clear();
        // Photos need mounted storage; set in every test because proxyErrorsStopTheTask unmounts
        // it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static void backCamera() {
        Camera.CameraInfo ci = new Camera.CameraInfo();
        ci.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // The only camera, index 0, faces back, so the front-facing lookup gives -1.
        ShadowCamera.addCameraInfo(0, ci);
    }

    private static Bundle num(int v) {
        Bundle b = new Bundle();
        // Number arguments are bundles whose "val" is the text of the number.
        b.putString("val", String.valueOf(v));
        return b;
    }

    /** Action 101: facing, name "pic", naming 0, no scan, visible, size, mode indices 0. */
    private static Bundle photo(int code, int facing) {
        Bundle a = new Bundle();
        a.putInt("code", code);
        a.putBundle("arg0", num(facing));
        a.putString("arg1", "pic");
        // Width by height as text; the supported 800x600 is accepted for it.
        a.putString("arg5", "600x800");
        for (int i : new int[]{2, 3, 4, 6, 7, 8, 9})
            a.putBundle("arg" + i, num(0));
        return a;
    }

    /** Hands a task of the actions to ExecuteService and starts it. */
    private ExecuteService run(Bundle... actions) {
        Bundle t = new Bundle();
        t.putString("name", "T");
        for (int i = 0; i < actions.length; i++)
            t.putBundle("act" + i, actions[i]);
        // Queues the task; the service started next picks it up.
        ExecuteService.runTask(app, new ExecutionContext(new BundleWrapper(t)), 0, -1, -1, null, null, "test", null);
        // Flags 0, start id 1. The service comes back so tests can watch its worker.
        return Robolectric.buildService(ExecuteService.class).create().startCommand(0, 1).get();
    }

    private Intent nextActivity() throws InterruptedException {
        // Polls for up to 100 × 50 ms = 5 s, since the worker thread starts the activity. Gives
        // null if none is started.
        for (int i = 0; i < 100; i++) {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null)
                return intent;
            Thread.sleep(50);
        }
        return null;
    }

    private static void awaitDone(ExecuteService s) throws InterruptedException {
        // The same 5 s limit; a null worker means the task has finished.
        for (int i = 0; i < 100 && s.worker != null; i++)
            Thread.sleep(50);
        assertNull("task still waiting", s.worker);
    }

    private static File photoDir() {
        return new File(Environment.getExternalStorageDirectory(), AppConstants.PHOTO_DIR_NAME);
    }

    /** The preview surface comes up and the camera ("auto" focus) reports focus. */
    private static void surfaceAndFocus(CameraProxy cp) {
        SurfaceView sv = cp.findViewById(R.id.surface);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(sv).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : holder.getCallbacks())
            cb.surfaceCreated(holder);
        // Reads the private field "cam" by name; renaming the field breaks this.
        Camera cam = ReflectionHelpers.getField(cp, "cam");
        assertEquals("auto", cam.getParameters().getFocusMode());
        shadowOf(cam).invokeAutoFocusCallback(true, cam);
    }

    @Test
    public void takePhotoThroughExecuteService() throws Exception {
        backCamera();
        ExecuteService s = run(photo(101, 0));
        Intent intent = nextActivity();
        assertEquals(CameraProxy.class.getName(), intent.getComponent().getClassName());
        // Started from a service, so the intent needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The proxy gets the whole action bundle in the extra "aci".
        assertEquals(101, intent.getBundleExtra("aci").getInt("code"));
        CameraProxy cp = Robolectric.buildActivity(CameraProxy.class, intent).setup().get();
        // The "CameraProxy" wake lock is held while the proxy works and is gone after the picture.
        assertTrue(WakeLockManager.isHeld("CameraProxy"));
        surfaceAndFocus(cp);
        // The task's worker is still waiting on the proxy.
        assertNotNull(s.worker);
        // Two seconds of main-looper time let the picture be taken and saved as "pic.jpg" (naming
        // 0).
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(new File(photoDir(), "pic.jpg").exists());
        assertTrue(cp.isFinishing());
        assertFalse(WakeLockManager.isHeld("CameraProxy"));
        awaitDone(s);
        // One action only, so nothing else starts.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** An Error from the proxy stops the task: the second photo action is never started. */
    @Test
    public void proxyErrorsStopTheTask() throws Exception {
        // no camera with the wanted facing
        backCamera();
        ExecuteService s = run(photo(101, 1), photo(101, 0));
        // Facing 1 has no camera. create() alone suffices, since the proxy finishes before showing
        // anything.
        assertTrue(Robolectric.buildActivity(CameraProxy.class, nextActivity()).create().get().isFinishing());
        awaitDone(s);
        assertNull(shadowOf(app).getNextStartedActivity());
        // no storage
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        s = run(photo(101, 0), photo(101, 0));
        assertTrue(Robolectric.buildActivity(CameraProxy.class, nextActivity()).create().get().isFinishing());
        awaitDone(s);
        assertNull(shadowOf(app).getNextStartedActivity());
        // an action code other than 101 reaching the proxy
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        s = run(photo(101, 0), photo(101, 0));
        Intent intent = nextActivity();
        // The code is swapped to 100 before the proxy is built.
        intent.putExtra("aci", photo(100, 0));
        assertTrue(Robolectric.buildActivity(CameraProxy.class, intent).create().get().isFinishing());
        awaitDone(s);
        assertNull(shadowOf(app).getNextStartedActivity());
        // None of the three runs wrote a photo.
        assertFalse(new File(photoDir(), "pic.jpg").exists());
    }

    /** Autofocus with no delay set takes the picture at once (the mended onAutoFocus). */
    @Test
    public void autoFocusWithoutDelayTakesThePicture() throws Exception {
        backCamera();
        // With delay 0 the picture is taken inside the focus callback, so no looper time is run
        // before the check.
        app.getSharedPreferences(AppConstants.PREFS_NAME, 0).edit().putInt("csnipD", 0).commit();
        ExecuteService s = run(photo(101, 0));
        Intent intent = nextActivity();
        surfaceAndFocus(Robolectric.buildActivity(CameraProxy.class, intent).setup().get());
        assertTrue(new File(photoDir(), "pic.jpg").exists());
        awaitDone(s);
    }

    @Test
    public void cameraCapabilityQueries() {
        backCamera();
        assertEquals(-1, CameraProxy.getCameraIndexWithFacing(Camera.CameraInfo.CAMERA_FACING_FRONT));
        Camera cam = CameraProxy.openCamera(0, "t", "t");
        String[] sizes = CameraProxy.getSupportedPictureSizes(cam, false);
        // The swapped orientation of the requested size still matches.
        assertEquals("800x600", CameraProxy.findSupportedPictureSize("600x800", sizes));
        assertNull(CameraProxy.findSupportedPictureSize("bad", sizes));
        // "bad" can't be parsed, and 1x800 matches no supported size; both give null.
        assertNull(CameraProxy.findSupportedPictureSize("1x800", sizes));
        Camera.Parameters p = cam.getParameters();
        // "weird-mode" has no key in the list, so its label is built from its own text: "Weird
        // Mode".
        shadowOf(p).setSupportedFlashModes("off", "torch", "weird-mode");
        cam.setParameters(p);
        List modes = CameraProxy.getSupportedModes(CameraMode.Flash, cam, true);
        int[] ids = {R.string.test_app_name, R.string.test_app_version};
        // Keys map to labels by position: "off" to the first id, "torch" to the second.
        assertEquals(Arrays.asList("Name", "Version", "Weird Mode"),
                CameraProxy.mapModeNames(app.getResources(), modes, new String[]{"off", "torch"}, ids));
        assertEquals(1, CameraProxy.indexOfStringResource(app.getResources(), "Version", ids));
        // A null camera gives null.
        assertNull(CameraProxy.getSupportedModes(CameraMode.Focus, null, false));
        cam.release();
    }

    @Test
    public void mediaScanReportsCompletionOnce() throws Exception {
        File f = new File(app.getFilesDir(), "x.jpg");
        f.createNewFile();
        Handler h = new Handler(Looper.getMainLooper());
        MediaScanHelper.scanFileWithTimeout(app, f, 3000, h);
        // Message 1 is the pending timeout.
        assertTrue(h.hasMessages(1));
        Object pending = MediaScanHelper.pendingScans.get(f);
        // a second request while the first is pending is ignored
        MediaScanHelper.scanFileWithTimeout(app, f, 3000, null);
        // The second call, even with a null handler, leaves the first pending entry untouched.
        assertSame(pending, MediaScanHelper.pendingScans.get(f));
        new MediaScanClient(f, h).onScanCompleted(f.getPath(), null);
        // Completion removes the timeout and posts message 0 instead, so completion is reported
        // only once.
        assertFalse(h.hasMessages(1));
        assertTrue(h.hasMessages(0));
        assertTrue(MediaScanHelper.pendingScans.isEmpty());
    }

    private void project() throws Exception {
        FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), SceneUtils.DATA_FILE));
        // One task "T" with id 1, for the widget configure list to offer.
        out.write("{\"proj0\":{\"task0\":{\"id\":1,\"name\":\"T\",\"scope\":0}}}".getBytes("UTF-8"));
        out.close();
    }

    @Test
    public void timerWidgetTap() throws Exception {
        project();
        AppWidgetManager awm = AppWidgetManager.getInstance(app);
        ShadowAppWidgetManager sawm = shadowOf(awm);
        int id = sawm.createWidget(TaskerAppWidgetProvider.class, R.layout.widget_timer);
        Intent configure = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        Activity cfg = Robolectric.buildActivity(TaskerAppWidgetConfigure.class, configure).setup().get();
        ListView list = (ListView) shadowOf(cfg).getContentView();
        // Picking the first task stores it for this widget and returns RESULT_OK.
        shadowOf(list).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(cfg).getResultCode());
        assertEquals("T", TaskerAppWidgetConfigure.loadTask(app, id).getName());
        View widget = sawm.getViewFor(id);
        assertEquals("T", ((TextView) widget.findViewById(R.id.widget_name)).getText().toString());

        // a tap on the timer: type 1, nothing elapsed -> reset
        widget.findViewById(R.id.widget_timer).performClick();
        Intent tap = shadowOf(app).getNextStartedActivity();
        // "rid" carries the widget id. "ltpe" is 1 for a timer tap and 0 for a name tap.
        assertEquals(id, tap.getIntExtra("rid", -1));
        assertEquals(1, tap.getIntExtra("ltpe", -1));
        // TaskTimerConfigure handles the tap and finishes without showing anything.
        assertTrue(Robolectric.buildActivity(TaskTimerConfigure.class, tap).create().get().isFinishing());
        assertEquals(TimerAction.Reset, TaskerAppWidgetConfigure.loadTask(app, id).timerState().lastAction);
        assertEquals("0:00 Reset", ((TextView) sawm.getViewFor(id).findViewById(R.id.widget_timer)).getText().toString());

        // a tap on the name runs the task
        sawm.getViewFor(id).findViewById(R.id.widget_name).performClick();
        tap = shadowOf(app).getNextStartedActivity();
        assertEquals(0, tap.getIntExtra("ltpe", -1));
        assertTrue(Robolectric.buildActivity(TaskTimerConfigure.class, tap).create().get().isFinishing());
        // The name tap queues task "T".
        assertEquals("T", ExecuteService.queue.get(0).task.getName());

        // no "rid", or nothing stored for it
        assertTrue(Robolectric.buildActivity(TaskTimerConfigure.class, new Intent().putExtra("ltpe", 1)).create().get().isFinishing());
        assertTrue(Robolectric.buildActivity(TaskTimerConfigure.class, new Intent().putExtra("rid", id + 50)).create().get().isFinishing());
        // Neither bad intent queued anything; only the name tap's task is there.
        assertEquals(1, ExecuteService.queue.size());
    }

    @Test
    public void testAppAndCalendarValues() {
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.x";
        pi.versionCode = 7;
        shadowOf(app.getPackageManager()).installPackage(pi);
        Bundle locals = new Bundle();
        TestResult r = TestAppHelper.getTestValue(app, "t", AppInfoField.PackageVersion.ordinal(), "com.x", locals, "%r");
        assertEquals("7", r.value);
        // handled is false when the answer is in r.value.
        assertFalse(r.handled);
        // Code 11 maps to no field.
        assertEquals(-1, TestAppHelper.indexForCode(11));
        assertEquals(AppInfoField.CalTitle.ordinal(), TestAppHelper.indexForCode(13));

        pi = new PackageInfo();
        pi.packageName = "com.android.calendar";
        shadowOf(app.getPackageManager()).installPackage(pi);
        // Reuses CalendarTest's provider. Its lists are static and shared, so they are cleared
        // here.
        Robolectric.setupContentProvider(CalendarTest.FakeCal.class, "com.android.calendar");
        CalendarTest.FakeCal.calendars.clear();
        CalendarTest.FakeCal.instances.clear();
        CalendarTest.FakeCal.calendars.add(new Object[]{"Work", 3L});
        long now = System.currentTimeMillis();
        CalendarTest.FakeCal.instances.add(new Object[]{"Meet", "", "d", 0, "3", now - 60000L, now + 60000L, 0});
        // The time is given as seconds in text. The titles go into the locals array %r1, ..., and
        // r.value stays null.
        r = TestAppHelper.getTestValue(app, "t", AppInfoField.CalTitle.ordinal(), String.valueOf(now / 1000), locals, "%r");
        assertTrue(r.handled);
        assertNull(r.value);
        assertEquals("Meet", locals.getString("%r1"));

        // a bad seconds spec clears the array and still counts as handled
        r = TestAppHelper.getTestValue(app, "t", AppInfoField.CalTitle.ordinal(), "soon", locals, "%r");
        assertTrue(r.handled);
        // The earlier %r1 has been removed.
        assertNull(locals.getString("%r1"));
        assertEquals("Calendar", TestAppHelper.getTestAppStrings(app.getResources())[0]);
    }

    @Test
    public void zipAndGzip() throws Exception {
        assertEquals("héllo", ZipUtil.gunzipString(ZipUtil.gzipString("héllo")));
        // Input that is not gzip gives null rather than an exception.
        assertNull(ZipUtil.gunzipString("plain".getBytes()));
        File root = app.getFilesDir();
        File d = new File(root, "d");
        d.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(d, "a.txt"));
        out.write("abc".getBytes());
        out.close();
        File zip = new File(root, "z.zip");
        assertTrue(ZipUtil.zipFiles(new File[]{d}, zip, 9));
        // Entry names start with "./", and the folder has its own entry ending in "/".
        assertEquals(Arrays.asList("./d/", "./d/a.txt"), ZipUtil.listEntryNames(zip));
        File dest = new File(root, "out");
        assertTrue(ZipUtil.unzip(zip, dest, null));
        // The relative path d/a.txt is kept under the destination.
        assertEquals(3, new File(dest, "d/a.txt").length());

        // an entry outside the destination is skipped
        File evil = new File(root, "evil.zip");
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(evil));
        zos.putNextEntry(new java.util.zip.ZipEntry("../evil"));
        zos.write(1);
        zos.close();
        // unzip still succeeds with the outside entry skipped. The check below looks in root, one
        // level above dest.
        assertTrue(ZipUtil.unzip(evil, dest, null));
        assertFalse(new File(root, "evil").exists());
        // an empty zip fails
        File empty = new File(root, "empty.zip");
        new ZipOutputStream(new FileOutputStream(empty)).close();
        // An empty zip yields false.
        assertFalse(ZipUtil.unzip(empty, dest, null));
    }

    @Test
    public void morseCode() {
        assertEquals(Arrays.asList(0, 2, 1, 3, 1, 2, 0, 2, 0, 2, 0), MorseCode.encode("ab"));
        // "a b" and "ab" differ only in the gap element, where 3 becomes 4.
        assertEquals(Arrays.asList(0, 2, 1, 4, 1, 2, 0, 2, 0, 2, 0), MorseCode.encode("a b"));
        assertEquals(495, MorseCode.computeDuration(1, 50));
    }
}
