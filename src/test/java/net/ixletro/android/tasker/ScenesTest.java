package net.ixletro.android.tasker;

import android.app.ActionBar;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScenesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // These static fields keep queued runs, locks, scenes and animation state from earlier
        // tests, so each is cleared first.
        ExecuteService.queue.clear();
        ((Map) ReflectionHelpers.getStaticField(WakeLockManager.class, "locks")).clear();
        ReflectionHelpers.setStaticField(WakeLockManager.class, "lastAlarmSetMillis", 0L);
        ReflectionHelpers.setStaticField(WakeLockManager.class, "clearAlarmIntent", null);
        ((Map) ReflectionHelpers.getStaticField(KeyguardLocker.class, "keyguardLocks")).clear();
        ((Map) ReflectionHelpers.getStaticField(Profiles.class, "scenes")).clear();
        AnimationHelper.reset();
    }

    /** Stores a project with task 12 and scene S (Dialog 300x200) with more members (a later key wins). */
    private void store(String items) throws Exception {
        FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), SceneUtils.DATA_FILE));
        // Task 12 holds one action with code 37; the tap, delay and unknown-task tests check for
        // that task and code.
        out.write(("{\"proj0\":{\"task0\":{\"id\":12,\"name\":\"T\",\"act0\":{\"code\":37}},"
                + "\"scene0\":{\"name\":\"S\",\"width\":300,\"height\":200,\"type\":\"Dialog\"" + items + "}}}").getBytes("UTF-8"));
        out.close();
    }

    /** Shows scene S through the show path and starts the activity from the intent it sent. */
    private ActivityController<SceneActivity> show(String items) throws Exception {
        store(items);
        assertTrue(Profiles.showScene(app, "S"));
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(SceneActivity.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(SceneActivity.class, i).setup();
    }

    @Test
    public void showSceneAsSizedDialogAndBackCloses() throws Exception {
        store("");
        final List<SceneEvent> events = new ArrayList<SceneEvent>();
        Profiles.showScene(app, "S");
        // The listener is set after the scene is registered but before its activity is built, so
        // the Create event is caught.
        Profiles.getScene("S").setEventListener(new SceneEventListener(null, null) {
            @Override
            void onSceneEvent(SceneEvent event, Bundle data) {
                events.add(event);
            }
        });
        SceneActivity a = Robolectric.buildActivity(SceneActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

        // Showing a scene takes a lock held under the scene's name.
        assertTrue(WakeLockManager.isHeld("S"));
        WindowManager.LayoutParams lp = a.getWindow().getAttributes();
        assertEquals(300, lp.width);
        assertEquals(200, lp.height);
        // The window is sized to the scene's 300x200 and anchored top-left.
        assertEquals(Gravity.LEFT | Gravity.TOP, lp.gravity);
        assertTrue(a.findViewById(R.id.root_layout) instanceof MyScrollView);
        assertEquals(SceneEvent.Create, events.get(0));
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent("net.ixletro.android.tasker.HS")));

        // Back is consumed: the activity finishes, the scene is dropped and its lock released.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(a.isFinishing());
        assertNull(Profiles.getScene("S"));
        assertFalse(WakeLockManager.isHeld("S"));
    }

    @Test
    public void dimmedDialogAndScreenLockTimeout() throws Exception {
        store("");
        Profiles.showScene(app, "S");
        // The "tp" extra overrides the display type stored for the scene.
        Intent i = shadowOf(app).getNextStartedActivity().putExtra("tp", "DialogDimBehind");
        SceneActivity a = Robolectric.buildActivity(SceneActivity.class, i).setup().get();
        WindowManager.LayoutParams lp = a.getWindow().getAttributes();
        assertTrue((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0);
        assertEquals(0.7f, lp.dimAmount, 0.001f);

        assertTrue(WakeLockManager.isHeld("S"));
        // After 38 s the scene's lock has been released while the activity stays open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(38));
        assertFalse(WakeLockManager.isHeld("S"));
        assertFalse(a.isFinishing());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void fullWindowSceneHasBarWithTabs() throws Exception {
        store(",\"type\":\"ActivityFullWindow\",\"title\":\"Top\",\"tab0\":\"A\",\"tab1\":\"B\"");
        Profiles.showScene(app, "S");
        SceneActivity a = Robolectric.buildActivity(SceneActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ActionBar ab = a.getActionBar();
        assertEquals("Top", a.getTitle().toString());
        assertEquals(2, ab.getTabCount());
        assertEquals(ActionBar.NAVIGATION_MODE_TABS, ab.getNavigationMode());
        TaskState scene = Profiles.getScene("S");
        // selections while the tabs are being added are not passed on
        assertEquals(-1, scene.savedTab());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ab.selectTab(ab.getTabAt(1));
        assertEquals(1, scene.savedTab());
    }

    @Test
    public void unknownSceneFinishes() {
        Bundle args = new Bundle();
        // Scene "none" is never stored, so the activity finishes at once and logs it.
        SceneActivity.storeSceneArgs(args, SceneDisplayType.Dialog, "none", 0, 0, SceneTransitionType.System, false);
        ActivityController<SceneActivity> c = Robolectric.buildActivity(SceneActivity.class, new Intent(app, SceneActivity.class).putExtras(args)).setup();
        assertTrue(c.get().isFinishing());
        assertTrue(DeviceHelpersTest.logged("SceneActivity", "unknown scene: none"));
        c.destroy();
        // No lock is held under the unknown scene's name after destroy.
        assertFalse(WakeLockManager.isHeld("none"));
        assertFalse(Profiles.showScene(app, "none"));
    }

    @Test
    public void elementTapRunsItsTask() throws Exception {
        show(",\"item0\":{\"type\":\"BUTTON\",\"name\":\"Btn\",\"text\":\"Go\",\"task\":12}");
        Profiles.getScene("S").getContainer().items.get(0).getView().performClick();

        assertEquals(1, ExecuteService.queue.size());
        ExecuteService.TaskRun run = ExecuteService.queue.get(0);
        assertEquals("T", run.task.getName());
        // The run's source is "scene:element" and its taskId is the scene name; locals carry the
        // element name and event type.
        assertEquals(0, run.flags);
        assertEquals("S:Btn", run.source);
        assertEquals("S", run.taskId);
        assertEquals("Btn", run.locals.getString("%element_name"));
        assertEquals("tap", run.locals.getString("%event_type"));
    }

    @Test
    public void unknownTaskIsLoggedAndSuccessActionsStillRun() throws Exception {
        store("");
        TaskState scene = SceneUtils.fromContext(app).loadScene("S");
        ArrayList pairs = new ArrayList();
        pairs.add(new BundleEntry("%element_name", "Btn"));
        Action[] done = SceneUtils.fromContext(app).getTask(12).getActions().toArray(new Action[0]);
        // Task 99 does not exist. It is logged, and the given actions of task 12 are still queued.
        new TaskEventDispatcher(scene, app).handleEvent(99, done, 0, pairs);

        assertTrue(DeviceHelpersTest.logged("SM", "handleEvent: no task 99"));
        assertEquals(1, ExecuteService.queue.size());
        assertEquals(37, ExecuteService.queue.get(0).task.getActions().get(0).getCode());
    }

    @Test
    public void delayedElementRunsTaskAndFadesIn() throws Exception {
        show(",\"item0\":{\"type\":\"TEXT\",\"name\":\"Late\",\"text\":\"Hi\",\"task\":12,\"delay\":500}");
        assertTrue(ExecuteService.queue.isEmpty());
        ShadowChoreographer.setPaused(true); // keeps the fade-in from playing to its end
        // 500 ms matches the element's delay, which is when its task runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(1, ExecuteService.queue.size());
        assertEquals("delay", ExecuteService.queue.get(0).locals.getString("%event_type"));
        TaskState scene = Profiles.getScene("S");
        assertTrue(scene.isRunning());
        assertEquals("Late", scene.getBundle().getString("%element_name"));
        View v = scene.getContainer().items.get(0).getView();
        // The fade-in lasts as long as the delay, 500 ms.
        assertEquals(500, v.getAnimation().getDuration());
    }

    @Test
    public void delayedElementWithoutViewIsLogged() throws Exception {
        store(",\"item0\":{\"type\":\"TEXT\",\"name\":\"Late\",\"task\":12,\"delay\":500}");
        SceneItem item = SceneUtils.fromContext(app).loadScene("S").getContainer().items.get(0);
        // The scene is loaded but never shown, so the element has no view; the run only logs and
        // queues nothing.
        new DelayedTaskRunnable(item, app, "S", 500).run();
        assertTrue(DeviceHelpersTest.logged("MyAnim", "view null"));
        assertTrue(ExecuteService.queue.isEmpty());
    }

    @Test
    public void animationPerformsAndReportsEnd() {
        final int[] finished = {0};
        AnimationHelper l = new AnimationHelper() {
            @Override
            public void onFinished() {
                finished[0]++;
            }
        };
        View v = new View(app);
        assertTrue(AnimationHelper.perform(app, v, R.anim.fadeout, 0, 200, l));
        // The duration passed in, 200, replaces the resource's own.
        assertEquals(200, v.getAnimation().getDuration());
        assertTrue(AnimationHelper.isRecent());
        AnimationHelper.reset();
        assertFalse(AnimationHelper.isRecent());
        // The end callback reaches onFinished exactly once.
        l.onAnimationEnd(v.getAnimation());
        assertEquals(1, finished[0]);

        assertFalse(AnimationHelper.perform(app, null, R.anim.fadeout, 0, 200, l));
        assertTrue(DeviceHelpersTest.logged("MyAnim", "view null"));
    }

    @Test
    public void keyguardDisabledOnceUnderOneKey() {
        KeyguardLocker.setKeyguardEnabled(app, false);
        // A second disable under the same key does nothing, so only one close-system-dialogs
        // broadcast is sent.
        KeyguardLocker.setKeyguardEnabled(app, false);
        assertFalse(KeyguardLocker.isKeyguardEnabled());
        int closes = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(i.getAction()))
                closes++;
        assertEquals(1, closes);

        KeyguardLocker.setKeyguardEnabled(app, true);
        assertTrue(KeyguardLocker.isKeyguardEnabled());
    }

    @Test
    public void screenLockHeldWithClearAlarmUntilReleased() {
        long now = System.currentTimeMillis();
        WakeLockManager.acquireScreenLock(app, "W", false);
        assertTrue(WakeLockManager.isHeld("W"));
        assertTrue(WakeLockManager.isScreenLock("W"));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The clear alarm is set about 64 s ahead, within 2 s of the time taken before the
        // acquire.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 64000) < 2000);

        WakeLockManager.release(app, "W");
        assertFalse(WakeLockManager.isHeld("W"));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Releasing the last lock also cancels the clear alarm.
        assertNull(shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());

        WakeLockManager.release(app, "nope");
        assertTrue(DeviceHelpersTest.logged("WakeLockManager", "release: nope: no record"));
    }

    @Test
    public void clearAlarmReleasesAutoReleaseLocks() {
        WakeLockManager.acquirePartialLock(app, "K", false, false);
        // The clear alarm must drop A while K, acquired with these flags, stays held.
        WakeLockManager.acquire(app, "A");
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // The alarm's PendingIntent names ReceiverStaticAlwaysOn; its saved intent is delivered by
        // hand below.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ReceiverStaticAlwaysOn.class.getName(), fired.getComponent().getClassName());
        // the alarm's broadcast, delivered to the receiver it names
        new ReceiverStaticAlwaysOn().onReceive(app, fired);
        assertFalse(WakeLockManager.isHeld("A"));
        assertTrue(WakeLockManager.isHeld("K"));
    }
}
