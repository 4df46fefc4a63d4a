package net.ixletro.android.tasker;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

/**
 * Watches a calendar provider. A change takes the wake lock named by the tag and posts one message
 * to the handler after the delay; changes while it waits join that message. The handler releases
 * the wake lock.
 */
public final class CalendarObserver extends ContentObserver {

    private static final int WHAT_CHANGED = 1;

    private final Context context;
    private final String tag;
    private final long delayMillis;
    private final Handler handler;

    public CalendarObserver(Context context, String tag, long delayMillis, Handler handler) {
        super(handler);
        // Keeps the application context, so the observer holds no shorter-lived context.
        this.context = context.getApplicationContext();
        this.tag = tag;
        this.delayMillis = delayMillis;
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        // Only the first change of a burst takes the wake lock and posts. Later changes find the
        // message waiting and add nothing, so one release in the handler matches one acquire.
        if (!handler.hasMessages(WHAT_CHANGED)) {
            WakeLockManager.acquire(context, tag);
            handler.sendEmptyMessageDelayed(WHAT_CHANGED, delayMillis);
        }
    }

    /** Drops a waiting message and its wake lock. */
    public void cancel() {
        // Releases only when a message was waiting, so each release matches an acquire made in
        // onChange.
        if (handler.hasMessages(WHAT_CHANGED)) {
            handler.removeMessages(WHAT_CHANGED);
            WakeLockManager.release(context, tag);
        }
    }
}
