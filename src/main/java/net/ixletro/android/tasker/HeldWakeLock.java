/*
 * Wraps one acquired wake lock with the flags it was created with, whether a bulk expiry may
 * release it, whether that release is logged as a warning, and when it was last touched.
 * WakeLockManager holds one per id.
 */
package net.ixletro.android.tasker;

import android.os.PowerManager;

public final class HeldWakeLock {

	private PowerManager.WakeLock wakeLock;
	private boolean autoRelease;
	private boolean warnOnRelease;
	private int flags;
	/**
	 * Creation time or the time of the latest touch(); getAgeMillis measures from it.
	 */
	private long lastTouchMillis;

	HeldWakeLock(PowerManager.WakeLock wl, int flags_, boolean autoRelease_, boolean warnOnRelease_) {
		wakeLock = wl;
		autoRelease = autoRelease_;
		warnOnRelease = warnOnRelease_;
		flags = flags_;
		lastTouchMillis = System.currentTimeMillis();
	}
	
	public void touch() {
		lastTouchMillis = System.currentTimeMillis();
	}
	
	/**
	 * Returns the previous value, so a caller can tell whether the lock has just gone from
	 * indefinite to auto-release.
	 */
	public boolean setAutoRelease(boolean autoRelease_) {
		boolean wasAutoRelease = autoRelease;
		autoRelease = autoRelease_;
		return wasAutoRelease;
	}
	
	public boolean isAutoRelease() {
		return autoRelease;
	}
	
	public boolean isWarnOnRelease() {
		return warnOnRelease;
	}
	
	public void release() {
		wakeLock.release();
	}
	
	public long getAgeMillis() {
		return System.currentTimeMillis() - lastTouchMillis;
	}

	/**
	 * Any overlap with mask 6 counts, so one of the two bits is enough; the answer depends only on
	 * the flags given at construction.
	 */
	public boolean keepsScreenOn() {
		// screen lock flag bits
		return (flags & 6) > 0;
	}
}
