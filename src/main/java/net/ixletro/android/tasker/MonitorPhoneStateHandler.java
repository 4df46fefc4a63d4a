/*
 * Receives telephony updates as messages and updates the monitor service's static signal, cell and
 * service state. what 0 carries a signal strength in arg1, 1 and 3 ask for a cell location or cell
 * info refresh, and 2 carries a ServiceState code in arg1. Each branch compares against the last
 * stored value, posts or clears data, and notifies ChangeNotifier only for watched ids. A
 * NullPointerException, for example from a collected service, is logged by the branch where it
 * occurs.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Message;
import android.telephony.ServiceState;

import java.lang.ref.WeakReference;

final class MonitorPhoneStateHandler extends Handler {
    WeakReference serviceRef;
    MonitorPhoneStateHandler(MonitorService s) { serviceRef = new WeakReference(s); }
    public final void handleMessage(Message message)
    {
        MonitorService s = (MonitorService)serviceRef.get();
        switch(message.what)
        {
        default:
        	break;

        case 0:
        	try {
        		int strength = message.arg1;
        		AppLog.debug("M", "-- got ss " + strength + " last " + MonitorService.lastSignalStrength);
        		// Repeated strengths are dropped; the stored value is updated only after posting.
        		if(strength != MonitorService.lastSignalStrength) {
        			MonitorService.postValue(s, MonitorService.ITEM_SIGNAL, strength, true);
        			MonitorService.lastSignalStrength = strength;
        			if(ChangeNotifier.isWatched(18))
        				ChangeNotifier.onStateChanged(s, 18);
        		}
        	} catch (NullPointerException npe) { 
        		AppLog.error("M", "phoneStateListenerSig", npe);
        	}
        	break;

        case 1:
        case 3:
        	try
        	{
	        	// Cell updates are dropped during the final wakelock stages and while there is no
	        	// cell listener.
	        	boolean inFinal = MonitorService.isFinalStage(s, 8);
	        	if (inFinal)
	        		AppLog.debug("M", "ignore cell update, in final wakelock stages");
	        	else {
	        		
	        		if (s.cellListener == null) {
	        			AppLog.debug("M", "ignore cell info, listener is null");
	        		} else {
	        			if (message.what == 3) {
	            			AppLog.debug("M", "-- got cell info update");
	            			MonitorService.updateCellInfo(s, true);
	        			} else {
	            			AppLog.debug("M", "-- got cell loc update");
	        				MonitorService.updateCellLocation(s, s.cellListener.getLastLocation());	
	        			}
	        			// Posted for both kinds of update. The context check runs now unless it is
	        			// deferred.
	        			MonitorService.postSignal(s, MonitorService.ITEM_CELL, true);
	        			if (!MonitorService.deferCellCheck)
	        				s.checkCellContexts();
	        		}   		
	        	}
        	} catch (NullPointerException npe) { 
        		AppLog.error("M", "phoneStateListenerLoc", npe);
        	}

        	break;

        case 2:
        	AppLog.debug("M", "-- got service state");
        	try {
        		
        		int ns = message.arg1;	
        		
        		switch(ns) {
        		
        		case ServiceState.STATE_IN_SERVICE: 
        			// The locator refresh runs only on entering service, while onServiceAvailable
        			// runs on every in-service report.
        			if (MonitorService.lastServiceState != ns) 
            			ServiceLocator.refresh();
        			
            		s.onServiceAvailable(); 
            		break;

                case ServiceState.STATE_EMERGENCY_ONLY:
                case ServiceState.STATE_OUT_OF_SERVICE:
                case ServiceState.STATE_POWER_OFF:
                        AppLog.debug("M", "no service, clear cell data");
                        // Resetting to -1 makes the next real strength report differ from the
                        // stored value, so it gets posted.
                        MonitorService.lastSignalStrength = -1;
                        MonitorService.clearCellData(null);    

                        if (ChangeNotifier.isWatched(17))
                            ChangeNotifier.onCleared(s, 17);

                        if (ChangeNotifier.isWatched(18))
                            ChangeNotifier.onStateChanged(s, 18);

                        if (ChangeNotifier.isWatched(78))
                            ChangeNotifier.onChanged(s, 78);

                        break;
                default:
                	AppLog.error("M", "unknown service state: " + ns);
                }					

        		// This compare must come before the store below, which makes the new state the
        		// baseline for the next message. Unknown states are stored too.
        		if (MonitorService.lastServiceState != ns)
        			if (ChangeNotifier.isWatched(19))
        				ChangeNotifier.onStateChanged(s, 19);

        		MonitorService.lastServiceState = ns;
        	} catch (NullPointerException npe) { 
        		AppLog.error("M", "phoneStateListenerServ", npe);
        	}
        	break;
        }

    }
}
