/*
 * Groups task codes 341 to 349 and, for some of them, asks a support class whether the feature is
 * available.
 */
package net.ixletro.android.tasker;

public final class TaskCodeChecks
{
  public static boolean isCheckedEvent(int code)
{
    switch (code) {
    case 341 :
    case 342 :
    case 343 :
    case 344 :
    case 345 :
    case 346 :
    case 347 :
    case 348 :
    case 349 : return true;
    default  : return false;
    }
  }

	/**
	 * Codes with no case here, including 342 to 346, are reported as available.
	 */
	public static boolean isAvailable(int code, int level)
 {
    boolean ok = true;
    switch (code) {
    case 341     :     ok = EventSupport.isSupported(); break;
    case 347     :     ok = FieldSupport.isSupported(level); break;
    case 348     :     ok = StateSupport.isSupported(); break;
    case 349     :     ok = TimerSupport.isSupported(); break;
    default      :
    }
    return ok;
  }
}
