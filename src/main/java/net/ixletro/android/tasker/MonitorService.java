package net.ixletro.android.tasker;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The background monitor. Whether it is on is a persisted setting; a start intent says why it is
 * started in its "eventType" extra. It keeps the live device values that built-in variables read,
 * and takes the app's internal notices (variable set or cleared) while it runs.
 */
public class MonitorService extends Service {

    private static final String TAG = "M";
    private static final int WHAT_INTERNAL = 1;

    private static final String ENABLED_KEY = "mEnable";

    /**
     * Set in onCreate and cleared in onDestroy; sendInternal reads it to find the running monitor.
     */
    private static MonitorService instance = null;

    /**
     * volatile, so the static getters see the latest write from any thread.
     */
    private static volatile boolean screenOn = true;
    private static volatile ComponentName lastApp = null;
    private static volatile String lastCellId = null;
    static int lastSignalStrength = 0;
    static int lastServiceState = -1;

    /** Names of the variables set or cleared since the monitor last checked its contexts. */
    final Set changedVarNames = new HashSet();

    private Handler handler;

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only screen on and screen off, so any other action here means off.
            screenOn = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Internal notices run on the main thread, the same thread as the lifecycle methods and
        // receivers.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == WHAT_INTERNAL)
                    onInternal((Intent) msg.obj);
            }
        };
        PowerManager pm = (PowerManager) ServiceLocator.getService(this, Context.POWER_SERVICE, TAG, "create");
        // Without a power manager, the previous value is kept, which starts as true.
        if (pm != null)
            screenOn = pm.isInteractive();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, filter);
        // From here on sendInternal queues notices instead of dropping them; the handler already
        // exists.
        instance = this;
        startMonitoring();
    }

    @Override
    public void onDestroy() {
        // Monitoring stops first. Clearing instance then stops new notices, and removeMessages
        // drops the ones already queued.
        stopMonitoring();
        instance = null;
        unregisterReceiver(screenReceiver);
        handler.removeMessages(WHAT_INTERNAL);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void setEnabled(Context context, boolean enabled) {
        AppPrefs.getPrefs(context).edit().putBoolean(ENABLED_KEY, enabled).commit();
    }

    public static boolean isEnabled(Context context) {
        // Off until it has been turned on.
        return AppPrefs.getPrefs(context).getBoolean(ENABLED_KEY, false);
    }

    /** Starts the service with the intent, which names the reason in "eventType". */
    public static void sendStartIntent(Context context, Intent intent) {
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system restarts a sticky service with no start pending. That
        // gives -1.
        int eventType = intent == null ? -1 : intent.getIntExtra("eventType", -1);
        AppLog.info(TAG, "start: eventType " + eventType);
        if (!isEnabled(this)) {
            AppLog.info(TAG, "monitor is off, stopping");
            // stopSelf(startId) stops the service only if no later start has arrived.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // The calendar alarm fires once, so it is re-armed after the recheck.
        if (eventType == EVENT_CALENDAR_ALARM) {
            recheck(ITEM_CALENDAR);
            setCalendarAlarm();
        }
        return START_STICKY;
    }

    /** The running monitor, or null. */
    static MonitorService getInstance() {
        return instance;
    }

    /**
     * Hands an internal notice to the running monitor, on its thread; dropped (logged) when the
     * monitor is not running. which: the sender's item, -1 for none.
     */
    public static void sendInternal(Context ctx, Intent intent, int which) {
        MonitorService service = instance;
        // Read once, so an onDestroy between the check and the use can't make it null.
        if (service == null)
            AppLog.debug(TAG, "sendInternal: not running, drop " + intent.getAction());
        else
            service.handler.obtainMessage(WHAT_INTERNAL, which, 0, intent).sendToTarget();
    }

    private void onInternal(Intent intent) {
        String action = intent.getAction();
        if ("net.ixletro.android.tasker.VSETUM".equals(action) || "net.ixletro.android.tasker.VCLEARUM".equals(action)) {
            changedVarNames.add(intent.getStringExtra("vname"));
            recheck(-1, intent.getStringExtra("vname"));
        }
        else
            AppLog.warn(TAG, "onInternal: unknown action " + action);
    }

    public static boolean isScreenOn() {
        return screenOn;
    }

    /** The app last seen in front, or null. */
    public static ComponentName getLastApp() {
        return lastApp;
    }

    public static int getCellSignal() {
        return lastSignalStrength;
    }

    /** ServiceState's state, -1 until one is known. */
    public static int getCellServiceState() {
        return lastServiceState;
    }

    /** The cell the phone is on, or null. */
    public static String getCellId() {
        return lastCellId;
    }

    static final int EVENT_SHAKE = 307;
    static final int EVENT_GESTURE = 308;
    static final int EVENT_STEP = 309;
    /** Items read by state contexts: the cell ID (a text), the signal level, the proximity flag. */
    static final int ITEM_CELL = 7;
    static final int ITEM_SIGNAL = 22;
    static final int ITEM_PROXIMITY = 23;
    /** Read by calendar contexts: a current calendar entry whose title matches "data". */
    static final int ITEM_CALENDAR = 25;
    /** The eventType of the alarm at the next start or end of a calendar entry. */
    static final int EVENT_CALENDAR_ALARM = 9996;
    /** Slots of the registered sensors, as matchesSensor takes them. */
    static final int SENSOR_ACCEL = 0;
    static final int SENSOR_PROX = 1;
    static final int SENSOR_STEP = 2;
    static final int SENSOR_LIGHT = 4;

    /**
     * The bounds start empty, so the first reading sets both. -Float.MAX_VALUE is used because
     * Float.MIN_VALUE is the smallest positive float.
     */
    static float lightMin = Float.MAX_VALUE;
    static float lightMax = -Float.MAX_VALUE;
    static float proxMin = Float.MAX_VALUE;
    static float proxMax = -Float.MAX_VALUE;
    /** While true, cell updates leave the cell contexts unchecked. */
    static boolean deferCellCheck = false;

    /** The project data holding the profiles, or null when there is none. */
    SceneUtils profileStore;
    /** Event code to the ids of the profiles whose event context has that code. */
    final HashMap eventPids = new HashMap();
    /** Item to its last posted value (Integer, Boolean or String). */
    final HashMap itemValues = new HashMap();
    PhoneStateListenerCommon cellListener;
    MonitorPhoneStateHandler phoneHandler;
    /**
     * Indexed by the SENSOR_ slots. A slot stays null when its sensor is missing or failed to
     * register, so matchesSensor rejects events for it.
     */
    private final Sensor[] sensors = new Sensor[5];
    private final List<SensorEventListener> sensorListeners = new ArrayList<SensorEventListener>();
    private final List<MotionDetector> motionDetectors = new ArrayList<MotionDetector>();
    private final List<GestureTracker> gestureTrackers = new ArrayList<GestureTracker>();
    private final List<CalendarHelper> calendars = new ArrayList<CalendarHelper>();
    private PendingIntent calendarAlarm;
    /**
     * Never reset; each created service starts with false.
     */
    private boolean finalStage = false;

    /** Reads the profiles and sets going the listeners that their contexts need. */
    private void startMonitoring() {
        SharedPreferences prefs = AppPrefs.getPrefs(this);
        // The default values mean no bound has been recorded yet.
        lightMin = prefs.getFloat("lmi", Float.MAX_VALUE);
        lightMax = prefs.getFloat("lma", -Float.MAX_VALUE);
        proxMin = prefs.getFloat("pmi", Float.MAX_VALUE);
        proxMax = prefs.getFloat("pma", -Float.MAX_VALUE);
        profileStore = SceneUtils.fromContext(this);
        for (int pid = 0; profileStore != null && pid < profileStore.getProfileCount(); pid++) {
            EventContext event = profileStore.getProfile(pid).getContext(Profile.EVENT_SLOT);
            if (event == null)
                continue;
            List pids = (List) eventPids.get(event.getCode());
            // Each list is created the first time its code is seen.
            if (pids == null)
                eventPids.put(event.getCode(), pids = new ArrayList());
            pids.add(pid);
            if (event.getCode() == EVENT_SHAKE)
                motionDetectors.add(new MotionDetector(this, pid, event, SensorManager.GRAVITY_EARTH));
            else if (event.getCode() == EVENT_GESTURE) {
                // Arg 0 is in tenths, so 25 gives 2.5. Arg 1 is scaled by a million in long
                // arithmetic, so 5000 gives 5000000000 without int overflow.
                GestureTracker tracker = new GestureTracker(this, pid, event.getArg(0).getInt() / 10f,
                        event.getArg(1).getInt() * 1000000L, event.name, event.data);
                // Trackers marked invalid are dropped.
                if (!tracker.invalid)
                    gestureTrackers.add(tracker);
            }
        }
        // Must run before the sensor and phone checks below, which read the indices it records.
        watchVariables();
        SensorManager sm = (SensorManager) ServiceLocator.getService(this, Context.SENSOR_SERVICE, TAG, "start");
        if (sm != null) {
            // The light sensor is needed by contexts of code 103 or by variable index 50.
            if (isEnabled(this, 103) || TaskerVariables.isActiveIndex(50))
                registerSensor(sm, SENSOR_LIGHT, Sensor.TYPE_LIGHT, new LightSensorListener(this));
            if (usesItem(ITEM_PROXIMITY)) {
                final ProximityHandler proximityHandler = new ProximityHandler(this);
                registerSensor(sm, SENSOR_PROX, Sensor.TYPE_PROXIMITY, new SensorEventListener() {
                    public void onSensorChanged(SensorEvent se) {
                        if (matchesSensor(MonitorService.this, se, SENSOR_PROX, 1))
                            proximityHandler.obtainMessage(0, (int) se.values[0], se.accuracy).sendToTarget();
                    }

                    public void onAccuracyChanged(Sensor sensor, int accuracy) {
                    }
                });
            }
            if (eventPids.containsKey(EVENT_STEP))
                registerSensor(sm, SENSOR_STEP, Sensor.TYPE_STEP_COUNTER, new StepSensorListener(this));
            // One accelerometer listener serves every shake detector and gesture tracker.
            if (!motionDetectors.isEmpty() || !gestureTrackers.isEmpty())
                registerSensor(sm, SENSOR_ACCEL, Sensor.TYPE_ACCELEROMETER, new SensorEventListener() {
                    public void onSensorChanged(SensorEvent se) {
                        if (matchesSensor(MonitorService.this, se, SENSOR_ACCEL, 3))
                            onAcceleration(se.values[0], se.values[1], se.values[2], se.timestamp);
                    }

                    public void onAccuracyChanged(Sensor sensor, int accuracy) {
                    }
                });
        }
        // Telephony is watched only when a cell or signal context, or variable 17, 18 or 19, needs
        // it.
        if (usesItem(ITEM_CELL) || usesItem(ITEM_SIGNAL) || TaskerVariables.isActiveIndex(17)
                || TaskerVariables.isActiveIndex(18) || TaskerVariables.isActiveIndex(19)) {
            phoneHandler = new MonitorPhoneStateHandler(this);
            cellListener = new PhoneStateListenerCommon(phoneHandler);
            cellListener.register(this);
        }
        for (int src = 0; src < CalendarHelper.sourceCount(); src++) {
            CalendarHelper calendar = new CalendarHelper(getContentResolver(), src);
            calendar.startUpdates(new CalendarHandler(this, src), this);
            calendars.add(calendar);
        }
        // This comes after the calendars are added, because it reads them.
        setCalendarAlarm();
    }

    private void registerSensor(SensorManager sm, int slot, int type, SensorEventListener listener) {
        Sensor sensor = sm.getDefaultSensor(type);
        if (sensor == null)
            AppLog.warn(TAG, "no sensor of type " + type);
        else if (sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL)) {
            sensors[slot] = sensor;
            sensorListeners.add(listener);
        }
    }

    private void stopMonitoring() {
        // Set first, so cell updates that arrive during teardown are ignored.
        finalStage = true;
        SensorManager sm = (SensorManager) ServiceLocator.getService(this, Context.SENSOR_SERVICE, TAG, "stop");
        for (SensorEventListener listener : sensorListeners)
            if (sm != null)
                sm.unregisterListener(listener);
        sensorListeners.clear();
        if (cellListener != null)
            cellListener.unregister(this);
        for (CalendarHelper calendar : calendars)
            calendar.stopUpdates();
        calendars.clear();
        cancelCalendarAlarm();
        if (locationListener != null) {
            LocationManager lm = (LocationManager) ServiceLocator.getService(this, Context.LOCATION_SERVICE, TAG, "stop");
            if (lm != null)
                lm.removeUpdates(locationListener);
            locationListener = null;
        }
    }

    /** Feeds an accelerometer sample to the shake detectors and gesture trackers. */
    void onAcceleration(float x, float y, float z, long time) {
        for (MotionDetector detector : motionDetectors)
            if (detector.update(x, y, z, time))
                fireEvent(detector.id, EVENT_SHAKE);
        for (GestureTracker tracker : gestureTrackers)
            if (tracker.update(x, y, z, time))
                fireEvent(tracker.gestureId, EVENT_GESTURE);
    }

    /** Dispatches the event of an enabled profile whose other contexts are all active. */
    private void fireEvent(int pid, int code) {
        Profile prof = profileStore.getProfile(pid);
        // The event context itself never counts as active, so all the others must be. With 3
        // contexts, 2 must be active.
        if (!prof.isEnabled() || prof.getActiveContextCount() != prof.getContextCount() - 1)
            return;
        EventContext event = prof.getContext(Profile.EVENT_SLOT);
        // Marked matched during dispatch so the counts are equal in dispatchEvent. It is cleared
        // afterwards so an event never stays active.
        event.setMatched(true);
        dispatchEvent(this, prof, new EventContext(code), null);
        event.clearMatched();
    }

    /** Whether the event is from the sensor registered in the slot and has the values needed. */
    static boolean matchesSensor(MonitorService svc, SensorEvent se, int slot, int minValues) {
        // Compares by identity with the sensor registered in that slot.
        return se.sensor != null && se.sensor == svc.sensors[slot] && se.values.length >= minValues;
    }

    /** Whether an enabled profile has a context of the code. */
    static boolean isEnabled(MonitorService svc, int code) {
        for (int pid = 0; svc.profileStore != null && pid < svc.profileStore.getProfileCount(); pid++) {
            Profile prof = svc.profileStore.getProfile(pid);
            // Unlike usesItem, this includes the event slot. Disabled profiles end the inner loop
            // at once.
            for (int slot = 0; prof.isEnabled() && slot <= Profile.EVENT_SLOT; slot++)
                if (prof.getContext(slot) != null && prof.getContext(slot).getCode() == code)
                    return true;
        }
        return false;
    }

    /** Whether an enabled profile has a state context that reads the item. */
    private boolean usesItem(int item) {
        for (int pid = 0; profileStore != null && pid < profileStore.getProfileCount(); pid++) {
            Profile prof = profileStore.getProfile(pid);
            // Only the state slots, below EVENT_SLOT, are checked.
            for (int slot = 0; prof.isEnabled() && slot < Profile.EVENT_SLOT; slot++)
                if (prof.getContext(slot) != null && prof.getContext(slot).item == item)
                    return true;
        }
        return false;
    }

    /** Persists a light or proximity bound under its key. */
    static void storeLevel(MonitorService svc, String key, float value) {
        AppPrefs.getPrefs(svc).edit().putFloat(key, value).commit();
    }

    /** True once the monitor is stopping, when late updates are ignored. */
    static boolean isFinalStage(MonitorService svc, int stage) {
        return svc.finalStage;
    }

    static void postValue(MonitorService svc, int item, int value, boolean check) {
        svc.itemValues.put(item, value);
        postSignal(svc, item, check);
    }

    static void postFlag(MonitorService svc, int item, boolean value, boolean check) {
        svc.itemValues.put(item, value);
        postSignal(svc, item, check);
    }

    /** Re-checks the profiles whose state contexts read the item, when check is set. */
    static void postSignal(MonitorService svc, int item, boolean check) {
        if (check)
            svc.recheck(item);
    }

    /**
     * Sets the matched state of the contexts that read the item; a profile whose contexts have
     * all become active runs its task.
     */
    void recheck(int item) {
        recheck(item, null);
    }

    /** As recheck(item), or, with a variable name, for the contexts that read that variable. */
    void recheck(int item, String var) {
        for (int pid = 0; profileStore != null && pid < profileStore.getProfileCount(); pid++) {
            Profile prof = profileStore.getProfile(pid);
            if (!prof.isEnabled())
                continue;
            // Taken before any context changes, so the task runs only when the profile becomes
            // fully active, not on every recheck.
            boolean wasActive = prof.getActiveContextCount() == prof.getContextCount();
            boolean reads = false;
            for (int slot = 0; slot < Profile.EVENT_SLOT; slot++) {
                EventContext context = prof.getContext(slot);
                if (context != null && (var == null ? context.item == item : var.equals(context.var))) {
                    reads = true;
                    context.setMatched(isActive(context));
                }
            }
            if (reads && !wasActive && prof.getActiveContextCount() == prof.getContextCount())
                runProfileTask(this, prof, "profile " + pid, null);
        }
    }

    private boolean isActive(EventContext context) {
        if (context.item == ITEM_CALENDAR)
            return isCalendarActive(context);
        // A variable context reads the variable's text; any other context reads the item's posted
        // value.
        Object value = context.var != null ? TaskerVariables.getStringValue(this, context.var) : itemValues.get(context.item);
        if (value instanceof String)
            return context.data != null && GlobMatcher.matches(context.data, (String) value);
        int v;
        // true counts as 1, so args 1 and 1 accept only true.
        if (value instanceof Boolean)
            v = ((Boolean) value) ? 1 : 0;
        else if (value instanceof Integer)
            v = (Integer) value;
        else
            return false;
        // Both bounds are inclusive: args 2 and 4 accept 2, 3 and 4.
        return v >= context.getArg(0).getInt() && v <= context.getArg(1).getInt();
    }

    /** Runs the profile's task for its event, when all its contexts are active. */
    static void dispatchEvent(MonitorService svc, Profile prof, EventContext event, Bundle locals) {
        if (prof.getActiveContextCount() == prof.getContextCount())
            runProfileTask(svc, prof, "event " + event.getCode(), locals);
        else
            AppLog.debug(TAG, "event " + event.getCode() + ": profile not active");
    }

    private static void runProfileTask(MonitorService svc, Profile prof, String source, Bundle locals) {
        ExecutionContext task = svc.profileStore.getTask(prof.getTaskId());
        if (task == null)
            AppLog.warn(TAG, source + ": no task " + prof.getTaskId());
        else
            ExecuteService.runTask(svc, task, 0, -1, -1, String.valueOf(prof.getTaskId()), null, source, locals);
    }

    static void updateCellInfo(MonitorService svc, boolean announce) {
        Object info = CellInfoHelper.getCellLocation(svc);
        setCellId(svc, info == null ? null : CellInfoHelper.getCellId(info), announce);
    }

    static void updateCellLocation(MonitorService svc, Object location) {
        setCellId(svc, location == null ? null : CellInfoHelper.getCellId(location), true);
    }

    private static void setCellId(MonitorService svc, String cellId, boolean announce) {
        // Null-safe: null to null is no change, and null to "123" is a change.
        boolean changed = cellId == null ? lastCellId != null : !cellId.equals(lastCellId);
        lastCellId = cellId;
        // With announce false, the ID is still stored, but no notice is sent.
        if (announce && changed && ChangeNotifier.isWatched(17))
            ChangeNotifier.onStateChanged(svc, 17);
    }

    /** Forgets the cell the phone was on. */
    static void clearCellData(Object unused) {
        lastCellId = null;
    }

    /** Re-checks the cell contexts against the current cell ID. */
    void checkCellContexts() {
        // Stored as a String, so isActive glob-matches it. A null ID makes cell contexts inactive.
        itemValues.put(ITEM_CELL, lastCellId);
        recheck(ITEM_CELL);
    }

    /** Service is back: the cell is read again. */
    void onServiceAvailable() {
        if (cellListener != null) {
            updateCellInfo(this, true);
            checkCellContexts();
        }
    }

    /** Whether a current entry of some calendar source has a title that the context matches. */
    private boolean isCalendarActive(EventContext context) {
        // A query by title only, taken from the context's data.
        CalEvent[] query = { new CalEvent(context.data, null, null, 0, 0, null) };
        for (CalendarHelper calendar : calendars)
            if (calendar.checkCurrentEvents(this, query)[0])
                return true;
        return false;
    }

    /** A calendar source changed: the calendar contexts are checked again. */
    static void onCalendarChanged(MonitorService svc, int source) {
        AppLog.info(TAG, "calendar changed: " + CalendarHelper.sourceName(source));
        svc.recheck(ITEM_CALENDAR);
        svc.setCalendarAlarm();
    }

    /**
     * While a calendar context is in use, sets one alarm at the earliest next start or end of an
     * entry of the calendar sources; it starts the monitor with EVENT_CALENDAR_ALARM.
     */
    private void setCalendarAlarm() {
        // Cancelling first keeps at most one alarm set.
        cancelCalendarAlarm();
        long next = Long.MAX_VALUE;
        if (usesItem(ITEM_CALENDAR)) {
            for (CalendarHelper calendar : calendars) {
                long time = calendar.getNextEventTime(this);
                // A time of 0 or less means that source has nothing upcoming.
                if (time > 0)
                    next = Math.min(next, time);
            }
        }
        AlarmManager am = (AlarmManager) ServiceLocator.getService(this, Context.ALARM_SERVICE, TAG, "calendar");
        // No alarm is set without a calendar context or an upcoming time.
        if (am != null && next != Long.MAX_VALUE) {
            // The same request code with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces
            // its extras.
            calendarAlarm = PendingIntent.getService(this, 0,
                    new Intent(this, MonitorService.class).putExtra("eventType", EVENT_CALENDAR_ALARM), PendingIntent.FLAG_UPDATE_CURRENT);
            // RTC_WAKEUP wakes the device at that wall-clock time. The alarm fires once, so it is
            // re-armed on each alarm and calendar change.
            am.set(AlarmManager.RTC_WAKEUP, next, calendarAlarm);
        }
    }

    private void cancelCalendarAlarm() {
        AlarmManager am = (AlarmManager) ServiceLocator.getService(this, Context.ALARM_SERVICE, TAG, "calendar");
        if (am != null && calendarAlarm != null)
            am.cancel(calendarAlarm);
        calendarAlarm = null;
    }

    /** The accessibility service reports the app of a new window in front. */
    static void setLastApp(ComponentName app) {
        lastApp = app;
    }

    /** The location variables, %LOC .. %LOCNTMS, whose notices the monitor sends while they are used. */
    static final int FIRST_LOCATION_VAR = 51;
    static final int LAST_LOCATION_VAR = 58;
    private LocationListener locationListener;

    /**
     * Records the monitored built-ins that the profiles' tasks and variable contexts use, and
     * watches location while the project uses a location variable.
     */
    private void watchVariables() {
        // Cleared first, so indices from an earlier start don't linger.
        TaskerVariables.clearActiveIndices();
        Set names = new HashSet();
        for (int pid = 0; profileStore != null && pid < profileStore.getProfileCount(); pid++) {
            for (ExecutionContext task : profileStore.getTasks(pid)) {
                task.addVarNames(true, null, false, false, true);
                task.addVarNames(false, names, false, true, true);
            }
            for (int slot = 0; slot < Profile.EVENT_SLOT; slot++) {
                EventContext context = profileStore.getProfile(pid).getContext(slot);
                if (context != null && context.var != null) {
                    TaskerVariables.hasVar(context.var, false);
                    names.add(context.var);
                }
            }
        }
        // Inclusive range, 51 to 58, which is eight variables. The break starts location updates
        // only once.
        for (int i = FIRST_LOCATION_VAR; i <= LAST_LOCATION_VAR; i++) {
            if (names.contains(TaskerVariables.getVarName(i))) {
                startLocationUpdates();
                break;
            }
        }
    }

    /** Each new GPS or network fix goes to TaskerVariables, which sends the location notices. */
    private void startLocationUpdates() {
        LocationManager lm = (LocationManager) ServiceLocator.getService(this, Context.LOCATION_SERVICE, TAG, "location");
        if (lm == null)
            return;
        locationListener = new LocationListener() {
            public void onLocationChanged(Location location) {
                // Any provider other than GPS counts as network.
                if (LocationManager.GPS_PROVIDER.equals(location.getProvider()))
                    TaskerVariables.updateGpsLocation(MonitorService.this);
                else
                    TaskerVariables.updateNetLocation(MonitorService.this);
            }
        };
        // Each provider is requested separately, so one that is missing or denied doesn't stop the
        // other.
        for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
            try {
                // A minimum time and distance of 0 deliver every fix; callbacks run on the main
                // thread.
                lm.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                AppLog.warn(TAG, "location " + provider + ": " + e.getMessage());
            }
        }
    }
}
