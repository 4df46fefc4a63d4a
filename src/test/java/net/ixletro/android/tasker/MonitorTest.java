package net.ixletro.android.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.telephony.CellInfo;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** The monitor (J59-J66): MonitorService started with a project whose profiles use the context. */
@RunWith(RobolectricTestRunner.class)
public class MonitorTest {

    /**
     * Appended to every project written by start(). Profiles name it through "task":1.
     */
    private static final String TASK = "\"task0\":{\"id\":1,\"name\":\"T\"}";

    private Application app;
    private ShadowSensorManager sensors;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        // The monitor is enabled so a started MonitorService does not stop itself.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        MonitorService.setEnabled(app, true);
    }

    @After
    public void tearDown() {
        // Static phone state is put back to -1, 0 and no cell data, so the next test starts clean.
        MonitorService.lastServiceState = -1;
        MonitorService.lastSignalStrength = 0;
        MonitorService.clearCellData(null);
    }

    /** Writes the projects (each "{prof..., ctx0...}" without the task) and starts the monitor. */
    private MonitorService start(String... projects) throws Exception {
        // With two projects A and B this gives {"proj0":{A,TASK},"proj1":{B,TASK}}.
        StringBuilder data = new StringBuilder("{");
        for (int i = 0; i < projects.length; i++)
            data.append(i == 0 ? "" : ",").append("\"proj").append(i).append("\":{").append(projects[i]).append(",").append(TASK).append("}");
        FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), SceneUtils.DATA_FILE));
        out.write(data.append("}").toString().getBytes("UTF-8"));
        out.close();
        return Robolectric.buildService(MonitorService.class).create().startCommand(0, 1).get();
    }

    private Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        sensors.addSensor(sensor);
        return sensor;
    }

    /**
     * Idling after each event lets the handlers it posted run before asserting.
     */
    private void send(Sensor sensor, long time, float... values) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(time).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the profile's task went to ExecuteService; drains the started services. */
    private boolean taskRan() {
        // Drains every started-service intent, so the next call only sees intents started after
        // this one. That is why tests call it once after start().
        boolean ran = false;
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null)
            ran |= ExecuteService.class.getName().equals(i.getComponent().getClassName());
        return ran;
    }

    @Test
    public void lightLevelPostsPercentAndLight() throws Exception {
        Sensor light = addSensor(Sensor.TYPE_LIGHT);
        // With a light range of 1 to 1000, a reading of 100 posts 66 for item 24.
        AppPrefs.getPrefs(app).edit().putFloat("lmi", 1).putFloat("lma", 1000).commit();
        MonitorService svc = start("\"prof\":{\"task\":1},\"ctx0\":{\"code\":103,\"item\":24,\"arg0\":50,\"arg1\":100}");
        taskRan();
        send(light, 0, 100f);
        assertEquals(66, svc.itemValues.get(24));
        assertEquals("100.0", TaskerVariables.getVarStringValue(app, "%LIGHT", null));
        assertTrue(taskRan());
        // a second reading within 800 ms is dropped; a reading of another sensor is ignored
        send(light, 0, 1000f);
        assertEquals(66, svc.itemValues.get(24));
        Sensor prox = addSensor(Sensor.TYPE_PROXIMITY);
        // The listener is called directly with a proximity event. It must leave the light value
        // alone.
        new LightSensorListener(svc).onSensorChanged(SensorEventBuilder.newBuilder().setSensor(prox).setValues(new float[] {1000f}).build());
        assertEquals(66, svc.itemValues.get(24));
    }

    @Test
    public void proximityPostsNearFlag() throws Exception {
        Sensor prox = addSensor(Sensor.TYPE_PROXIMITY);
        String project = "\"prof\":{\"task\":1},\"ctx0\":{\"code\":104,\"item\":23,\"arg0\":1,\"arg1\":1}";
        // no range yet: the first reading sets min = max and posts nothing
        MonitorService svc = start(project);
        send(prox, 0, 3f);
        assertNull(svc.itemValues.get(23));
        // The first service is destroyed before a second one starts with a stored proximity range.
        svc.onDestroy();
        // With a range of 0 to 5, a reading of 0 is near (TRUE) and 5 is not (FALSE).
        AppPrefs.getPrefs(app).edit().putFloat("pmi", 0).putFloat("pma", 5).commit();
        svc = start(project);
        taskRan();
        send(prox, 0, 0f);
        assertEquals(Boolean.TRUE, svc.itemValues.get(23));
        assertTrue(taskRan());
        send(prox, 0, 5f);
        assertEquals(Boolean.FALSE, svc.itemValues.get(23));
    }

    @Test
    public void stepEventDispatchesAtMultiples() throws Exception {
        Sensor steps = addSensor(Sensor.TYPE_STEP_COUNTER);
        String event = "\"ctx0\":{\"code\":309,\"arg0\":100}";
        // Both projects start with state 3 at 250. The second is marked off.
        MonitorService svc = start("\"prof\":{\"task\":1,\"st3\":250}," + event,
                "\"prof\":{\"task\":1,\"st3\":250,\"off\":true}," + event);
        taskRan();
        // The first reading alone dispatches nothing.
        send(steps, 0, 5000f);
        assertFalse(taskRan());
        send(steps, 0, 5059f);
        assertTrue(taskRan());
        // After 5059, the enabled profile's state 3 is 310.
        assertEquals(310, svc.profileStore.getProfile(0).getStateInt(3));
        // the disabled profile is skipped
        assertEquals(250, svc.profileStore.getProfile(1).getStateInt(3));
    }

    @Test
    public void shakeFiresOnThirdSwing() throws Exception {
        Sensor accel = addSensor(Sensor.TYPE_ACCELEROMETER);
        // arg1 3 asks for three swings. Timestamps are in nanoseconds.
        start("\"prof\":{\"task\":1},\"ctx0\":{\"code\":307,\"arg0\":0,\"arg1\":3,\"arg2\":2}");
        taskRan();
        // readings under the threshold (0.98) are not counted
        send(accel, 1000000000L, 0.5f, 0, 0);
        send(accel, 1100000000L, -0.5f, 0, 0);
        send(accel, 1200000000L, 0.5f, 0, 0);
        assertFalse(taskRan());
        send(accel, 2000000000L, 2f, 0, 0);
        send(accel, 2100000000L, -2f, 0, 0);
        assertFalse(taskRan());
        // The third swing over the threshold fires. The fourth, at 2.3 s, does not fire again.
        send(accel, 2200000000L, 2f, 0, 0);
        assertTrue(taskRan());
        send(accel, 2300000000L, -2f, 0, 0);
        assertFalse(taskRan());
    }

    @Test
    public void gestureMatchesPoints() throws Exception {
        Sensor accel = addSensor(Sensor.TYPE_ACCELEROMETER);
        // The gesture has two points, "0,0,0" and "1,1,1". Readings matching them in order fire
        // the task.
        MonitorService svc = start("\"prof\":{\"task\":1},\"ctx0\":{\"code\":308,\"arg0\":5,\"arg1\":1000,\"name\":\"g\",\"data\":\"0,0,0;1,1,1\"}");
        taskRan();
        send(accel, 1, 0, 0, 0);
        assertFalse(taskRan());
        send(accel, 2, 1, 1, 1);
        assertTrue(taskRan());
        // data the parser rejects: the tracker is invalid, and the monitor leaves it out
        GestureTracker bad = new GestureTracker(svc, 0, 0.5f, 1000, "b", "1,2");
        assertTrue(bad.invalid);
        assertFalse(EventCodes.parseGesture("x,0,0", new ArrayList<Float>(), new ArrayList<Float>(), new ArrayList<Float>()));
    }

    @Test
    public void signalAndServiceState() throws Exception {
        MonitorService svc = start("\"prof\":{\"task\":1},\"ctx0\":{\"code\":105,\"item\":22,\"arg0\":4,\"arg1\":8}");
        MonitorService.lastSignalStrength = 0;
        // Index 18 is active only while the signal message runs, and is removed in finally so
        // other tests never see it.
        TaskerVariables.getActiveIndices().add(18);
        try {
            // Message 0 with arg1 5 posts a signal of 5 for item 22 and for getCellSignal().
            svc.phoneHandler.obtainMessage(0, 5, 0).sendToTarget();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(5, svc.itemValues.get(22));
            assertEquals(5, MonitorService.getCellSignal());
            assertTrue(svc.changedVarNames.contains("%CELLSIG"));
            // the same strength again: nothing posted
            svc.itemValues.remove(22);
            svc.phoneHandler.obtainMessage(0, 5, 0).sendToTarget();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(svc.itemValues.get(22));
        } finally {
            TaskerVariables.getActiveIndices().remove(18);
        }
        // Out of service: the signal becomes -1 and there is no cell ID.
        ServiceState out = new ServiceState();
        out.setState(ServiceState.STATE_OUT_OF_SERVICE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setServiceState(out);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, MonitorService.getCellSignal());
        assertEquals(ServiceState.STATE_OUT_OF_SERVICE, MonitorService.getCellServiceState());
        assertNull(MonitorService.getCellId());
        // an unknown state is logged and still stored; a collected service is caught and logged
        svc.phoneHandler.obtainMessage(2, 7, 0).sendToTarget();
        new MonitorPhoneStateHandler(null).handleMessage(Message.obtain(null, 0, 3, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, MonitorService.getCellServiceState());
        assertTrue(DeviceHelpersTest.logged("unknown service state: 7"));
        assertTrue(DeviceHelpersTest.logged("phoneStateListenerSig"));
    }

    private static CellInfo gsm(int lac, int cid) {
        return CellInfoGsmBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setLac(lac).setCid(cid).build()).build();
    }

    @Test
    public void cellIdFromCellInfo() throws Exception {
        // A registered GSM cell with lac 100 and cid 7 gives "GSM:100.7".
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setAllCellInfo(Collections.singletonList(gsm(100, 7)));
        MonitorService svc = start("\"prof\":{\"task\":1},\"ctx0\":{\"code\":106,\"item\":7,\"data\":\"GSM:100.*\"}");
        taskRan();
        // Message 3 makes the handler read the cell info.
        svc.phoneHandler.sendEmptyMessage(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("GSM:100.7", MonitorService.getCellId());
        assertTrue(taskRan());
        CellInfo lte = CellInfoLteBuilder.newBuilder().setRegistered(true).setCellIdentity(CellIdentityLteBuilder.newBuilder()
                .setMcc("262").setMnc("02").setCi(1234).build()).build();
        // An mnc of "02" appears as 2.
        assertEquals("LTE:262.2.1234", CellInfoHelper.getCellId(lte));
        // the registered GSM cell wins over LTE; lac 65535 counts as no ID
        CellInfoRegistrationHelper.isAvailable();
        assertEquals("GSM:100.7", CellInfoHelper.getCellId(CellInfoHelper.findKnownCellInfo(Arrays.asList(lte, gsm(100, 7)))));
        assertNull(CellInfoHelper.getCellId(gsm(65535, Integer.MAX_VALUE)));
        assertEquals(5, CellInfoHelper.rssiToLevel(10));
        assertEquals(4, CellInfoHelper.combinedSignalLevel(-80, -120));
    }

    @Test
    public void variableSetRechecksItsContexts() throws Exception {
        // Matches %Door against "op*": "shut" does not fire the task, "open" does.
        start("\"prof\":{\"task\":1},\"ctx0\":{\"code\":165,\"var\":\"%Door\",\"data\":\"op*\"}");
        taskRan();
        TaskerVariables.setGlobalVar(app, "%Door", "shut", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(taskRan());
        TaskerVariables.setGlobalVar(app, "%Door", "open", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(taskRan());
    }

    // Profile load records the monitored built-ins in use (J10); a location variable in use has each
    // new fix announced (J14), so the contexts that read it are re-checked.
    @Test
    public void profileLoadWatchesMonitoredAndLocationVariables() throws Exception {
        ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        location.setLocationEnabled(true);
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        start("\"prof\":{\"task\":1},\"ctx0\":{\"code\":165,\"var\":\"%LOC\",\"data\":\"*,*\"}",
                "\"prof\":{\"task\":1},\"ctx0\":{\"code\":165,\"var\":\"%CELLID\",\"data\":\"x\"}");
        // Index 17 is marked active by the profile that reads %CELLID.
        assertTrue(TaskerVariables.isActiveIndex(17));
        taskRan();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // The latitude varies with nanoTime, so this fix differs from one set by an earlier run.
        fix.setLatitude(1 + (System.nanoTime() % 1000) / 1e4);
        fix.setLongitude(2);
        fix.setTime(System.currentTimeMillis());
        location.simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(taskRan());
    }

    @Test
    public void calendarChangeReachesMonitor() throws Exception {
        // FakeCal.instances is static, so it is cleared before use and after each check.
        Robolectric.setupContentProvider(CalendarTest.FakeCal.class, "com.android.calendar");
        CalendarTest.FakeCal.instances.clear();
        long now = System.currentTimeMillis();
        MonitorService svc = start("\"prof\":{\"task\":1},\"ctx0\":{\"code\":5,\"item\":25,\"data\":\"Meet*\"}");
        taskRan();
        // The meeting started a minute ago and ends in an hour.
        CalendarTest.FakeCal.instances.add(new Object[]{"Meeting", "x", "d", 0, "3", now - 60000L, now + 3600000L, 0});
        app.getContentResolver().notifyChange(Uri.parse("content://com.android.calendar/events"), null);
        shadowOf(Looper.getMainLooper()).idle();
        // The lock is held while the update is pending. Idling 6 s runs the delayed update, which
        // releases it.
        assertTrue(WakeLockManager.isHeld("CalUpdate.0"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        CalendarTest.FakeCal.instances.clear();
        assertTrue(svc.profileStore.getProfile(0).getContext(0).isMatched());
        assertTrue(taskRan());
        assertFalse(WakeLockManager.isHeld("CalUpdate.0"));
        // the monitor gone: the failure is logged and the lock stays
        WakeLockManager.acquire(app, "CalUpdate.1");
        new CalendarHandler(null, 1).handleMessage(Message.obtain());
        assertTrue(WakeLockManager.isHeld("CalUpdate.1"));
        assertTrue(DeviceHelpersTest.logged("calobserver"));
        WakeLockManager.release(app, "CalUpdate.1");
    }

    // J18: the monitor's alarm at the next calendar boundary re-checks the calendar contexts.
    @Test
    public void calendarBoundaryAlarmRechecksContexts() throws Exception {
        Robolectric.setupContentProvider(CalendarTest.FakeCal.class, "com.android.calendar");
        CalendarTest.FakeCal.instances.clear();
        String project = "\"prof\":{\"task\":1},\"ctx0\":{\"code\":5,\"item\":25,\"data\":\"Meet\"}";
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        start(project);
        // With no instances, no alarm is set.
        assertNull(alarms.getNextScheduledAlarm());

        // The start of the minute 60 minutes from now. For example, at 10:05:30 begin is 11:05:00.
        long begin = (System.currentTimeMillis() / 60000 + 60) * 60000;
        CalendarTest.FakeCal.instances.add(new Object[]{"Meet", "x", "d", 0, "3", begin, begin + 3600000L, 0});
        MonitorService svc = start(project);
        taskRan();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm fires 1 ms after the start.
        assertEquals(begin + 1, alarm.getTriggerAtMs());
        // the clock past the start: the calendar's own clock is the real one, so the entry moves back 62 minutes
        CalendarTest.FakeCal.instances.set(0, new Object[]{"Meet", "x", "d", 0, "3", begin - 3720000L, begin - 120000L, 0});
        // The alarm's saved intent is fed straight to onStartCommand.
        svc.onStartCommand(shadowOf(alarm.operation).getSavedIntent(), 0, 2);
        CalendarTest.FakeCal.instances.clear();
        assertTrue(taskRan());
        // the next alarm: a minute after the end
        assertEquals(begin - 59999L, alarms.getNextScheduledAlarm().getTriggerAtMs());
    }
}
