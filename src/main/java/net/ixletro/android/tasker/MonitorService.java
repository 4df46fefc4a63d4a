package net.ixletro.android.tasker;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * The background monitor. Whether it is on is a persisted setting; a start intent says why it is
 * started in its "eventType" extra.
 */
public class MonitorService extends Service {

    private static final String TAG = "M";

    private static final String ENABLED_KEY = "mEnable";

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
    public IBinder onBind(Intent intent) {
        return null;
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
}
