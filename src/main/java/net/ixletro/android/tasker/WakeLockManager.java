/*
 * Keeps a static registry of wake locks keyed by id, plus one shared alarm that releases
 * auto-release locks in bulk. Each acquire method picks flags and calls acquireLock. acquireLock
 * creates a non-reference-counted lock for a new id, or only touches an existing one, then
 * reschedules the alarm if auto-release was asked for. releaseExpired frees every auto-release
 * lock whatever its age; release frees one id and cancels the alarm once the registry is empty.
 * Every public method is synchronized on the class, and the private helpers are called only from
 * them.
 */
package net.ixletro.android.tasker;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class WakeLockManager { 
    
	private static Map<String, HeldWakeLock> locks = new HashMap<String, HeldWakeLock>();

    /**
     * Set when an alarm is scheduled; cancelClearAlarm does nothing while it is null.
     */
    private static PendingIntent clearAlarmIntent = null; // cancel alarm when all released	
    /**
     * Reset to 0 on cancel, so the next schedule is not throttled.
     */
    private static long lastAlarmSetMillis = 0; // for tracking churn 

    /**
     * The preference is in seconds; 4 s is added, with a floor of 40 s. The default of 60 gives
     * 64000 ms, and 10 gives max(40, 14), which is 40000 ms.
     */
    private synchronized static long clearDelayMillis(Context context) {
        long settleTime = AppPrefs.getPrefs(context).getLong("sows", 60L);
        return Math.max(40L, settleTime + 4) * 1000L;
    }
    
    public synchronized static void releaseExpired() {

    	Set<String> toRemove = new HashSet<String>();

    	// Age is only logged here; every lock still marked auto-release is freed, however recently
    	// it was touched.
    	for (Map.Entry<String, HeldWakeLock> entry : locks.entrySet()) {
    		final String name = entry.getKey();
    		HeldWakeLock hwl = entry.getValue();
    		if (hwl.isAutoRelease()) {
    			if (hwl.isWarnOnRelease())
    				AppLog.warn("WakeLockManager", "auto-release " + name + " age: " + hwl.getAgeMillis() + "ms");
    			hwl.release();
    			toRemove.add(name);
    			AppLog.info("WakeLockManager", "auto-released wakelock: " + name
    					+ " age: " + hwl.getAgeMillis() + "ms");
    		}
    		else {
    			AppLog.info("WakeLockManager", "ignored auto-release for wakelock: " + name);
    		}
    	}

    	// clean up outside 
    	for (String name : toRemove)
    		locks.remove(name);
    	
    	clearAlarmIntent = null;
    }

    public synchronized static void acquire(Context context, String id) {
    	acquirePartialLock(context, id, true, true);
    }
    
    private static void acquireLock(Context c, String id, String lockDescription, int lockFlags, boolean autoRelease, boolean warnOnRelease) {
	
    	// An existing id is only touched: new flags and auto-release arguments are ignored. A
    	// screen lock asked for under an id that holds a partial lock keeps the partial lock.
    	if (locks.containsKey(id)) {
    		HeldWakeLock hwl = locks.get(id);
    		hwl.touch();
    	}
    	else {
	        PowerManager.WakeLock wl = null;
	
	        PowerManager pm = (PowerManager) ServiceLocator.getService(c, Context.POWER_SERVICE, "WakeLockManager", "acqaux");
	        // Without a PowerManager nothing is recorded, though the alarm is still scheduled if
	        // autoRelease is set.
	        if (pm != null) {
		        wl = pm.newWakeLock(lockFlags, id);

		        // Not reference counted, so the single release() in HeldWakeLock frees it.
		        wl.setReferenceCounted(false);

		        wl.acquire();

		        locks.put(id, new HeldWakeLock(wl, lockFlags, autoRelease, warnOnRelease));

		        AppLog.info("WakeLockManager", "acquired " + lockDescription + " lock for " + id + " flags: " + lockFlags + " autorelease: " + autoRelease + " warn: " + warnOnRelease);
	        }
		}

        // Also runs for an existing id, which pushes the bulk release later, subject to the 3 s
        // throttle.
        if (autoRelease)
        	scheduleClearAlarm(c);       
    }
    
    
    public synchronized static void acquireScreenLock(Context c, String id, boolean warn) {
    	String description;
        int lockFlags; 
		
        // The sLockB preference chooses bright; screen locks are always auto-release.
        boolean dim = !AppPrefs.getPrefs(c).getBoolean("sLockB", false);
        if (!dim) {
            description = "bright|wakeup";
            lockFlags = PowerManager.SCREEN_BRIGHT_WAKE_LOCK;
        } else {
        	description = "dim|wakeup";
        	lockFlags = PowerManager.SCREEN_DIM_WAKE_LOCK;
        }
        lockFlags |= PowerManager.ACQUIRE_CAUSES_WAKEUP;
    	
    	acquireLock(c, id, description, lockFlags, true, warn);
    }
    
    
    public synchronized static void acquirePartialLock(Context c, String id, boolean autoRelease, boolean warn) {
    	int flags = PowerManager.PARTIAL_WAKE_LOCK;
    	acquireLock(c, id, "partial", flags, autoRelease, warn);
    }
    
    public synchronized static boolean isHeld(String id) {

    	return locks.containsKey(id);
    }
    
    /**
     * Within 3 s of the last scheduling this does nothing, so the earlier alarm stands. Otherwise
     * the old alarm is cancelled and a new one is set a full delay from now. With the default
     * delay, a call at t=0 sets 64 s; a call at t=10 s moves it to 74 s; a call at t=12 s is
     * ignored.
     */
    private static void scheduleClearAlarm(Context c) {
    	AlarmManager am = (AlarmManager) ServiceLocator.getService(c, Context.ALARM_SERVICE, "WakeLockManager", "sca");

    	if (am != null) {
        	final long elapsedMillis = System.currentTimeMillis() - lastAlarmSetMillis;
        	if (elapsedMillis > 3000) {
        		cancelClearAlarm(c);
		        Intent i = new Intent(c, ReceiverStaticAlwaysOn.class);
		
		        i.setAction("net.ixletro.android.tasker.AWAKEY");
		        // FLAG_CANCEL_CURRENT replaces any matching pending intent, so the old one becomes
		        // invalid.
		        clearAlarmIntent = PendingIntent.getBroadcast(c, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
		
		        long clearDelayMillis = clearDelayMillis(c); 
		        final long now = System.currentTimeMillis();
		        long whenMillis = now + clearDelayMillis;
		        // The delay is at least 40 s, so this fails only if the sum overflows, as with a
		        // huge stored setting.
		        if (whenMillis > now) {
		        	am.set(AlarmManager.RTC_WAKEUP, whenMillis, clearAlarmIntent);
		        	lastAlarmSetMillis = System.currentTimeMillis();
		        }
		        else {
		        	AppLog.info("WakeLockManager", "setClearAllAlarm: now: " + now + " + clear: " + clearDelayMillis + " = " + whenMillis);
		        	AppLog.warn("WakeLockManager", "clear time in past! " + clearDelayMillis);
		        }
        	}
        	else {
        		AppLog.info("WakeLockManager", "setClearAlarm: not setting, last set " + elapsedMillis + " ago"); 
        	}		        	
    	}    
    }

    public synchronized static void acquireDimLock(Context c, String id) {
    	acquireDimLockWithFlags(c, id, true, true);
    }
    
    /**
     * Turning auto-release on for an indefinite lock starts a timer. Turning it off leaves any
     * pending alarm, which then skips this lock because releaseExpired checks the flag when it
     * runs.
     */
    public synchronized static void setAutoRelease(Context c, String id, boolean autoRelease) {
    	if (locks.containsKey(id)) {
    		HeldWakeLock hwl = locks.get(id);
    		boolean alreadyAutoRelease = hwl.setAutoRelease(autoRelease);
    		if (autoRelease && !alreadyAutoRelease) {
    			AppLog.info("WakeLockManager", "start clear timer, previously indefinite");
    			scheduleClearAlarm(c);    
    		}
    	}
    	else
    		AppLog.warn("WakeLockManager", "trying to set auto clear " + autoRelease + " for unheld lock " + id);
    }
    
    public synchronized static void acquireDimLockWithFlags(Context c, String id, boolean autoRelease, boolean warn) {     	
        int lockFlags = PowerManager.SCREEN_DIM_WAKE_LOCK; 
		lockFlags |= PowerManager.ACQUIRE_CAUSES_WAKEUP;
		
		acquireLock(c, id, "dim|wakeup", lockFlags, autoRelease, warn);
    }
    
    public synchronized static boolean isScreenLock(String id) {
    	// False for an unheld id.
    	return locks.containsKey(id) && locks.get(id).keepsScreenOn(); 
    }
    
    private static void cancelClearAlarm(Context c) {
        if (clearAlarmIntent != null) {
        	AlarmManager am = (AlarmManager) ServiceLocator.getService(c, Context.ALARM_SERVICE, "WakeLockManager", "cca");

            AppLog.info("WakeLockManager", "cancel clear alarm, lastSetTime " + lastAlarmSetMillis, true);
            am.cancel(clearAlarmIntent);
            AppLog.info("WakeLockManager", "cancelled clear alarm", true);
            lastAlarmSetMillis = 0;
        }        	
    }
    
    public synchronized static void release(Context c, String id) {
        if (locks.containsKey(id)) {
            AppLog.info("WakeLockManager", "release: " + id);
            HeldWakeLock hwl = locks.remove(id);
            hwl.release();
        }
        else
            AppLog.info("WakeLockManager", ("release: " + id + ": no record"), true);

        // Checked even when the id was unknown, so an empty registry always cancels any pending
        // alarm.
        if (locks.size() == 0) {
        	cancelClearAlarm(c);        	
        }            	
    }
}
