package net.ixletro.android.tasker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the wake lock clear alarm (AWAKEY) and releases the expired wake locks.
 */
public final class ReceiverStaticAlwaysOn extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The constant is on the left of equals, so an intent with no action just does not match.
        // Every other action is ignored.
        if ("net.ixletro.android.tasker.AWAKEY".equals(intent.getAction()))
            WakeLockManager.releaseExpired();
    }
}
