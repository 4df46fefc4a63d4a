/*
 * Handles calendar observer messages for one calendar source. It forwards the change to the
 * monitor service and then releases that source's update wakelock. The service is held weakly, so
 * the handler does not keep it alive.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class CalendarHandler extends Handler {
    
    WeakReference serviceRef;
    int type;
    	
	CalendarHandler(MonitorService s, int type) { 
		serviceRef = new WeakReference(s);
		this.type = type;
	}
	
	public final void handleMessage(Message message)
	{
		MonitorService s = (MonitorService) serviceRef.get();
		try {
			
			AppLog.debug("M", "received calendar observer update: " + CalendarHelper.sourceName(type));
			
			// The wakelock is released only after the change is handled. If s is null, or either
			// call throws a NullPointerException, the catch logs it and the release is skipped.
			MonitorService.onCalendarChanged(s, type);
            
			// release the calendar update wakelock
			WakeLockManager.release(s.getApplicationContext(), CalendarHelper.calUpdateTag(type));			
						
		} catch (NullPointerException npe) {
			AppLog.error("M", "calobserver", npe);
		}		
	}
}
