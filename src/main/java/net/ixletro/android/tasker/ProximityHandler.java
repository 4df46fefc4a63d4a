/*
 * Turns proximity readings into a near flag for the monitor service. Before each comparison it
 * widens and persists the min and max readings seen.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class ProximityHandler extends Handler {
	
    WeakReference serviceRef;
    ProximityHandler(MonitorService s) { serviceRef = new WeakReference(s); }
    public final void handleMessage(Message message)
    {
    	MonitorService s = (MonitorService)serviceRef.get();
    	// arg1 is an int, so the reading arrives as a whole number.
    	float value = message.arg1;
    	int accuracy = message.arg2;

    	StringBuffer sb = new StringBuffer();
    	sb.append("proxbuffer: level: ").append(value).append(" acc: ").append(accuracy);  

    	if (value < MonitorService.proxMin) {
    		AppLog.debug("M", "new prox min: " + value);
    		MonitorService.proxMin = value;
    		MonitorService.storeLevel(s, "pmi", value);        
    	}

    	if (value > MonitorService.proxMax) {
    		AppLog.debug("M", "new prox max: " + value);
    		MonitorService.proxMax = value;
    		MonitorService.storeLevel(s, "pma", value);                
    	}

    	// min and max have just been widened to include value, so value >= min always holds and
    	// the flag is true for any reading below max. With min 0 and max 5, a reading of 0 gives
    	// true and 5 gives false.
    	if (MonitorService.proxMax <= MonitorService.proxMin) {
    		AppLog.debug("M", "ignoring prox reading " + value + ", max <= min " + MonitorService.proxMax + " < " + MonitorService.proxMin);
    	} 
    	else
    		MonitorService.postFlag(s, MonitorService.ITEM_PROXIMITY, ((value >= (MonitorService.proxMin)) && ((value < (MonitorService.proxMax)))), true);

    	AppLog.debug("M", sb.toString());         
    }
}
