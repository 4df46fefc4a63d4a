package net.ixletro.android.tasker;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import java.util.HashSet;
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

    private static MonitorService instance = null;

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
            screenOn = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == WHAT_INTERNAL)
                    onInternal((Intent) msg.obj);
            }
        };
        PowerManager pm = (PowerManager) ServiceLocator.getService(this, Context.POWER_SERVICE, TAG, "create");
        if (pm != null)
            screenOn = pm.isInteractive();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, filter);
        instance = this;
    }

    @Override
    public void onDestroy() {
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
        return AppPrefs.getPrefs(context).getBoolean(ENABLED_KEY, false);
    }

    /** Starts the service with the intent, which names the reason in "eventType". */
    public static void sendStartIntent(Context context, Intent intent) {
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int eventType = intent == null ? -1 : intent.getIntExtra("eventType", -1);
        AppLog.info(TAG, "start: eventType " + eventType);
        if (!isEnabled(this)) {
            AppLog.info(TAG, "monitor is off, stopping");
            stopSelf(startId);
            return START_NOT_STICKY;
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
        if (service == null)
            AppLog.debug(TAG, "sendInternal: not running, drop " + intent.getAction());
        else
            service.handler.obtainMessage(WHAT_INTERNAL, which, 0, intent).sendToTarget();
    }

    private void onInternal(Intent intent) {
        String action = intent.getAction();
        if ("net.ixletro.android.tasker.VSETUM".equals(action) || "net.ixletro.android.tasker.VCLEARUM".equals(action))
            changedVarNames.add(intent.getStringExtra("vname"));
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
}
