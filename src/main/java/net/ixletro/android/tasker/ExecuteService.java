package net.ixletro.android.tasker;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.LinkedList;
import java.util.List;

/**
 * Runs tasks, one at a time in the order they were handed over, on a worker thread. It carries
 * out the actions that this project implements; the wider app's engine for the other action codes
 * is not part of the project, so those actions are logged and skipped.
 */
public class ExecuteService extends Service {

    private static final String TAG = "ES";

    /** A task handed over with its arguments. */
    static final class TaskRun {
        final ExecutionContext task;
        final int flags;
        final int arg1;
        final int arg2;
        final String taskId;
        final List callerArgs;
        final String source;
        final Bundle locals;

        TaskRun(ExecutionContext task, int flags, int arg1, int arg2, String taskId, List callerArgs, String source, Bundle locals) {
            this.task = task;
            this.flags = flags;
            this.arg1 = arg1;
            this.arg2 = arg2;
            this.taskId = taskId;
            this.callerArgs = callerArgs;
            this.source = source;
            this.locals = locals;
        }
    }

    /** Tasks handed over and not yet started, oldest first. */
    static final LinkedList<TaskRun> queue = new LinkedList<TaskRun>();

    private static volatile String currentTaskName = null;

    Thread worker = null;
    private int lastStartId = 0;

    /** Hands the task and its arguments to the service, which runs it after those before it. */
    public static void runTask(Context context, ExecutionContext task, int flags, int arg1, int arg2,
            String taskId, List callerArgs, String source, Bundle locals) {
        synchronized (queue) {
            queue.add(new TaskRun(task, flags, arg1, arg2, taskId, callerArgs, source, locals));
        }
        AppLog.info(TAG, "queued " + task.getName() + " from " + source);
        context.startService(new Intent(context, ExecuteService.class));
    }

    /** The name of the task that is running, or null when none is. */
    public static String getCurrentTaskName() {
        return currentTaskName;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (queue) {
            lastStartId = startId;
            if (worker == null) {
                worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        runQueued();
                    }
                }, TAG);
                worker.start();
            }
        }
        return START_NOT_STICKY;
    }

    private void runQueued() {
        while (true) {
            TaskRun run;
            synchronized (queue) {
                run = queue.poll();
                if (run == null) {
                    worker = null;
                    stopSelf(lastStartId);
                    return;
                }
            }
            currentTaskName = run.task.getName();
            try {
                List<Action> actions = run.task.getActions();
                for (Action action : actions.subList(Math.min(run.task.getActionIndex(), actions.size()), actions.size())) {
                    if (action.getCode() != 101)
                        carryOut(action);
                    else if (runProxy(action, run.locals) == ActionResult.Error) {
                        AppLog.warn(TAG, currentTaskName + ": action " + action.getCode() + " failed, task stopped");
                        break;
                    }
                }
            } finally {
                currentTaskName = null;
            }
        }
    }

    private void carryOut(Action action) {
        AppLog.info(TAG, currentTaskName + ": action " + action.getCode() + " is not carried out here, skipped");
    }

    private static final Object proxyLock = new Object();
    private static ActionResult proxyResult = null;

    /**
     * Starts the proxy activity of the action (CameraProxy for 101: "aci" the action, "lvars" the
     * task's locals) and waits for its handleProxyResult.
     */
    private ActionResult runProxy(Action action, Bundle locals) {
        Intent intent = new Intent(this, CameraProxy.class);
        intent.putExtra("aci", action.toBundle());
        intent.putExtra("lvars", locals);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        synchronized (proxyLock) {
            proxyResult = null;
            startActivity(intent);
            while (proxyResult == null) {
                try {
                    proxyLock.wait();
                } catch (InterruptedException e) {
                    AppLog.warn(TAG, "proxy wait interrupted");
                    return ActionResult.Abort;
                }
            }
            AppLog.info(TAG, currentTaskName + ": action " + action.getCode() + " result " + proxyResult);
            return proxyResult;
        }
    }

    /** The result of the proxy activity that the running task waits for. */
    public static void handleProxyResult(ActionResult result, Bundle data) {
        synchronized (proxyLock) {
            proxyResult = result;
            proxyLock.notifyAll();
        }
    }

    /**
     * Hands actions over as a task of their own, from startIndex on (the actions run after a scene
     * event's task). The flag's meaning is not given by its caller.
     */
    public static void execute(Context context, Action[] actions, int startIndex, boolean flag,
            List callerArgs, String source, Bundle locals, String taskId) {
        ExecutionContext task = new ExecutionContext(source, java.util.Arrays.asList(actions));
        task.setActionIndex(startIndex);
        runTask(context, task, 0, -1, -1, taskId, callerArgs, source, locals);
    }

    /** Whether a task is running. */
    public static boolean isRunning() {
        return currentTaskName != null;
    }

    /** The running task's image buffer ("ibuffer"), null when it has none. */
    static android.graphics.Bitmap bufferBitmap;

    /** The image buffer, or with copy a copy of it; null when there is none. */
    public static android.graphics.Bitmap getBufferBitmap(boolean copy) {
        android.graphics.Bitmap b = bufferBitmap;
        return b == null || !copy ? b : b.copy(b.getConfig(), true);
    }
}
