package net.ixletro.android.tasker;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs tasks.
 */
public class ExecuteService extends Service {

    /** Name of the task being run, null when idle. */
    private static volatile String currentTaskName = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static String getCurrentTaskName() {
        return currentTaskName;
    }
}
