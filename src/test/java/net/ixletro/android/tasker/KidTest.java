package net.ixletro.android.tasker;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests of the Kid launcher activity, its first-run preference setup, and how ExecuteService and
 * MonitorService behave when started.
 */
@RunWith(RobolectricTestRunner.class)
public class KidTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The queue and Kid's static fields outlive a single test. They are reset so one test's state
     * does not reach the next.
     */
    @Before
    public void reset() {
        ExecuteService.queue.clear();
        ReflectionHelpers.setStaticField(Kid.class, "setupDone", false);
        ReflectionHelpers.setStaticField(Kid.class, "notTaskerPackage", null);
    }

    /**
     * Builds a task fragment with one action. For example, task(5, "Go", "{\"code\":37}") gives
     * "task0":{"id":5,"name":"Go","act0":{"code":37}}.
     */
    private static String task(int id, String name, String action) {
        return "\"task0\":{\"id\":" + id + ",\"name\":\"" + name + "\",\"act0\":" + action + "}";
    }

    private Kid launch(String project, String data) throws Exception {
        File f = new File(app.getFilesDir(), SceneUtils.DATA_FILE);
        // Deleting the data file first keeps an earlier test's project from being read. A null
        // project leaves no file at all.
        f.delete();
        if (project != null) {
            FileOutputStream out = new FileOutputStream(f);
            out.write(("{\"proj0\":" + project + "}").getBytes("UTF-8"));
            out.close();
        }
        Intent i = new Intent(app, Kid.class);
        if (data != null)
            i.setData(Uri.parse(data));
        return Robolectric.buildActivity(Kid.class, i).setup().get();
    }

    @Test
    public void launchStartsMonitorAndRunsLaunchTaskWithData() throws Exception {
        // The profile's "launch" value 5 names the task with id 5. The URI becomes the intent
        // data.
        Kid kid = launch("{\"prof\":{\"launch\":5}," + task(5, "Go", "{\"code\":37}") + "}", "content://x/1");

        Intent monitor = shadowOf(app).getNextStartedService();
        assertEquals(MonitorService.class.getName(), monitor.getComponent().getClassName());
        assertEquals(9995, monitor.getIntExtra("eventType", -1));
        assertEquals(ExecuteService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The task is handed over through the queue, with flags 1, source "launch" and the data
        // URI in the local %launch_data.
        assertEquals(1, ExecuteService.queue.size());
        ExecuteService.TaskRun run = ExecuteService.queue.get(0);
        assertEquals("Go", run.task.getName());
        assertEquals(1, run.flags);
        assertEquals("launch", run.source);
        assertEquals("content://x/1", run.locals.getString("%launch_data"));
        // Kid finishes by itself once the task is handed over and no notice is shown.
        assertTrue(kid.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void missingPluginAppShowsOneNoticeAndStaysOpen() throws Exception {
        // action 558 needs org.damazio.notifier, which is not installed
        Kid kid = launch("{\"prof\":{\"launch\":5}," + task(5, "Go", "{\"code\":558}") + "}", null);

        // Exactly one notice is shown. Nothing is started or queued, and Kid stays open until the
        // notice is dismissed.
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Text 629: text 751 Android Notifier", shadowOf(d).getMessage().toString());
        assertFalse(kid.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(ExecuteService.queue.isEmpty());

        d.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(kid.isFinishing());
    }

    @Test
    public void unknownLaunchTaskRunsNothingAndFinishes() throws Exception {
        // Reports MonitorService as already running, so Kid must not start it again.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, MonitorService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
        // "launch" is 9, but the only task has id 5.
        Kid kid = launch("{\"prof\":{\"launch\":9}," + task(5, "Go", "{\"code\":37}") + "}", null);

        // the monitor already runs: no start intent; no such task: none handed over
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(ExecuteService.queue.isEmpty());
        assertTrue(kid.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // no project data at all: nothing checked, nothing run
        assertTrue(launch(null, null).isFinishing());
        assertTrue(ExecuteService.queue.isEmpty());
    }

    @Test
    public void pluginInUseIsCheckedUnlessTheAppHoldsIt() throws Exception {
        Intent market = new Intent().setData(Uri.parse("market://details?id=net.ixletro.android.appfactory"));
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "com.market";
        ri.activityInfo.name = "Store";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, ri);

        // com.q is held by the app itself; com.p is missing
        Kid kid = launch("{\"prof\":{\"launch\":5,\"pkg0\":\"com.q\"},"
                + "\"ctx0\":{\"code\":100,\"plugin\":\"com.p\",\"plabel\":\"P\"},"
                + task(5, "Go", "{\"code\":37,\"plugin\":\"com.q\"}") + "}", null);

        // Only com.p is reported, because com.q appears as pkg0 in the profile.
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Text 1842: text 1871 P", shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.p", shadowOf(kid).getNextStartedActivity().getDataString());
    }

    @Test
    public void firstRunInKidPackageWritesStampsAndUnpacksScripts() throws Exception {
        // Builds a zip used as an asset path. A STORED entry needs its size and CRC set before
        // putNextEntry, or ZipOutputStream rejects it.
        File apk = File.createTempFile("assets", ".zip");
        byte[] script = "print('hi')\n".getBytes("UTF-8");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        ZipEntry e = new ZipEntry("assets/kid/sl4a/hello.py.txt");
        e.setMethod(ZipEntry.STORED);
        e.setSize(script.length);
        CRC32 crc = new CRC32();
        crc.update(script);
        e.setCrc(crc.getValue());
        zip.putNextEntry(e);
        zip.write(script);
        zip.close();
        final AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        // A different package name makes Kid treat this context as a kid app. The assets come from
        // the zip built above.
        Context kidApp = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.example.kid";
            }

            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
        // External storage is mounted at a folder under the cache directory, so the unpacked
        // script can be checked.
        File ext = new File(app.getCacheDir(), "ext");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(ext.toPath());

        Kid.initPreferences(kidApp);

        assertTrue(AppPrefs.getSecondaryPrefs(app).getLong(PrefKeys.INSTALL_TIME, 0) > 0);
        assertTrue(AppPrefs.getSecondaryPrefs(app).getLong(PrefKeys.FIRST_ADD_TIME, 0) > 0);
        assertTrue(AppPrefs.getSecondaryPrefs(app).getBoolean("dscl", false));
        assertTrue(AppPrefs.getPrefs(app).contains("mFn"));
        // "hello.py.txt" is unpacked as "hello.py" with the same length.
        assertEquals(script.length, new File(ext, "sl4a/scripts/hello.py").length());
    }

    @Test
    public void firstRunWithoutStorageWritesPrefsOnlyAndNothingInTheAppItself() {
        // In the app's own package, "dscl" is not written.
        Kid.initPreferences(app);
        assertFalse(AppPrefs.getSecondaryPrefs(app).contains("dscl"));

        // Clears setupDone again so the second initPreferences call runs.
        reset();
        Kid.initPreferences(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.example.kid";
            }
        });
        assertTrue(AppPrefs.getSecondaryPrefs(app).getBoolean("dscl", false));
        assertFalse(ShadowLog.getLogsForTag("Tasker.Kid").isEmpty());
        // Storage is not mounted here, so the first Tasker.Kid log line says why the scripts were
        // skipped.
        assertEquals("not unpacking scripts, no external storage", ShadowLog.getLogsForTag("Tasker.Kid").get(0).msg);
    }

    /**
     * Builds a task bundle named name with a single action of the given code.
     */
    private static ExecutionContext taskOf(String name, int code) {
        Bundle act = new Bundle();
        act.putInt("code", code);
        Bundle t = new Bundle();
        t.putString("name", name);
        t.putBundle("act0", act);
        return new ExecutionContext(new BundleWrapper(t));
    }

    @Test
    public void executeServiceRunsHandedTasksOneAfterAnother() throws Exception {
        // Both tasks are queued before the service exists, so one start has to run both.
        ExecuteService.runTask(app, taskOf("A", 559), 0, -1, -1, null, null, "t", null);
        ExecuteService.runTask(app, taskOf("B", 37), 0, -1, -1, null, null, "t", null);
        ServiceController<ExecuteService> c = Robolectric.buildService(ExecuteService.class).create().startCommand(0, 1);
        Thread worker;
        // The worker field is read while holding the queue's monitor.
        synchronized (ExecuteService.queue) {
            worker = c.get().worker;
        }
        // The join is bounded at 5 s, so a stuck worker fails the test instead of hanging it. A
        // null worker leaves nothing to wait for.
        if (worker != null)
            worker.join(5000);

        List<String> done = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tasker.ES"))
            if (item.msg.contains("skipped"))
                done.add(item.msg);
        // A before B shows the queue is run in order.
        assertEquals(Arrays.asList("A: action 559 is not carried out here, skipped",
                "B: action 37 is not carried out here, skipped"), done);
        assertTrue(ExecuteService.queue.isEmpty());
        assertNull(ExecuteService.getCurrentTaskName());
        // Once the queue is empty, no task is current and the service has stopped itself.
        assertTrue(shadowOf(c.get()).isStoppedBySelf());
    }

    @Test
    public void monitorStaysOnlyWhenOn() {
        // The same start intent stops the service while the monitor is disabled and keeps it
        // running once enabled.
        Intent i = new Intent(app, MonitorService.class).putExtra("eventType", 9995);
        MonitorService off = Robolectric.buildService(MonitorService.class, i).create().startCommand(0, 1).get();
        assertTrue(shadowOf(off).isStoppedBySelf());
        MonitorService.setEnabled(app, true);
        MonitorService on = Robolectric.buildService(MonitorService.class, i).create().startCommand(0, 1).get();
        assertFalse(shadowOf(on).isStoppedBySelf());
    }
}
