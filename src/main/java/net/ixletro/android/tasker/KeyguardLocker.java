/*
 * Disables and re-enables the system keyguard separately for each caller key, keeping one
 * KeyguardLock per key in a static map. A key present in the map means that key currently holds
 * the keyguard disabled. Every method that reads or writes the map is synchronized on the class.
 * exitKeyguard asks the system to dismiss a secure keyguard before running a callback, and the
 * remaining helpers report whether the keyguard service is available and whether input is
 * restricted.
 */
package net.ixletro.android.tasker;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public final class KeyguardLocker
{
	/**
	 * Maps each key to the KeyguardLock that disabled it; an entry exists only while that key
	 * holds the keyguard disabled.
	 */
	private static Map keyguardLocks = new HashMap();

	public static synchronized void setKeyguardLocked(Context ctx, String key, boolean locked)
	{
		AppLog.log("MyKeyguardManager", "enableDisable: " + key + ": " + locked);
		KeyguardManager km = (KeyguardManager)ServiceLocator.getService(ctx, Context.KEYGUARD_SERVICE, "MyKeyguardManager", "endis");
		if (km != null)
		{
			if (locked)
			{
				// Re-enabling a key that has no lock does nothing, so repeated calls have no
				// further effect.
				if (keyguardLocks.containsKey(key))
				{
					KeyguardManager.KeyguardLock kl = (KeyguardManager.KeyguardLock)keyguardLocks.get(key);
					kl.reenableKeyguard();
					keyguardLocks.remove(key);
				}
			}
			else
			{
				// This guard stops a second disable for the same key from creating a second lock
				// that could never be re-enabled through the map.
				if (!keyguardLocks.containsKey(key))
				{
					// System dialogs are closed before the keyguard is disabled.
					ctx.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
					KeyguardManager.KeyguardLock kl = km.newKeyguardLock(key);
					keyguardLocks.put(key, kl);
					kl.disableKeyguard();
				}

			}
		}
	}

	public static synchronized void exitKeyguard(Context ctx, final ExitCallback cb)
	{
		KeyguardManager km = (KeyguardManager)ServiceLocator.getService(ctx, Context.KEYGUARD_SERVICE, "MyKeyguardManager", "exit");
		// When the service is missing or input is not restricted, the callback runs at once
		// instead of through the adapter.
		if ((km != null) && km.inKeyguardRestrictedInputMode())
			km.exitKeyguardSecurely(new KeyguardExitAdapter(cb));
		else if (cb != null)
			cb.onExit();
	}

	public static synchronized void setKeyguardEnabled(Context ctx, boolean enabled)
	{
		setKeyguardLocked(ctx, "MyKeyguardManager", enabled);
	}


	public static synchronized boolean isKeyguardEnabled()
	{
		return isLockEnabled("MyKeyguardManager");
	}
	
	public static boolean isKeyguardAvailable(Context ctx)
	{
		return (ServiceLocator.getService(ctx, Context.KEYGUARD_SERVICE, "MyKeyguardManager", "isAvail") != null);
	}

	private static synchronized boolean isLockEnabled(String key)
	{			
		return(!keyguardLocks.containsKey(key));
	}
	
	
	public static synchronized boolean isInRestrictedInputMode(Context ctx)
	{
		boolean restricted = false;
		KeyguardManager km = (KeyguardManager)ServiceLocator.getService(ctx, Context.KEYGUARD_SERVICE, "MyKeyguardManager", "inRes");
		if (km != null)
			restricted = km.inKeyguardRestrictedInputMode();
		return(restricted);
	}	
}
