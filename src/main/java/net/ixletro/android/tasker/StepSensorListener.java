/*
 * Turns step counter readings into step events for profiles that use the step event. Each
 * reading's increase over the previous one is the number of new steps. Every step advances a
 * per-profile counter kept in profile state, and an event is dispatched whenever the counter
 * reaches a multiple of the wanted step count.
 */
package net.ixletro.android.tasker;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.util.List;

final class StepSensorListener implements SensorEventListener {
    final MonitorService service;

    private float lastValue;

    StepSensorListener(MonitorService s) { service = s; lastValue = -1; }

    public final void onAccuracyChanged(Sensor sensor, int accuracy) { }
    
    @SuppressWarnings("unchecked")
	public final void onSensorChanged(SensorEvent se) {

        // The reading is cumulative. A drop gives zero or negative new steps, which count nothing
        // below, while lastValue still moves to the new reading.
        float value = se.values[0];
        
        // the first reading counts as a single step
        long numNewSteps = (long) ((lastValue == -1) ? 1 : (value - lastValue));
        
        AppLog.debug("M", "step " + value + " last " + lastValue + " elapsed " + numNewSteps);

        List<Integer> pidList = (List<Integer>) service.eventPids.get(MonitorService.EVENT_STEP);
        
        for (int pid : pidList) {
        
            Profile prof = service.profileStore.getProfile(pid);        
            if (!prof.isEnabled()) continue; 
            // Only profiles whose every other context is active are counted, so steps taken while
            // the rest do not match are not tallied.
            if (prof.getActiveContextCount() != prof.getContextCount() - 1) continue;
            
            int pcount = prof.getStateInt(3);
            
            // divide up steps between event runs
            
            EventContext stepContext = prof.getContext(Profile.EVENT_SLOT); 
            // n of 0 fires on every step, otherwise on multiples of n. With n 10, pcount 8 and 5
            // new steps, pcount goes 9, 10 (fires), 11, 12, 13, and 13 is stored.
            int n = stepContext.getArg(0).getInt();
            AppLog.debug("M", "step: pid " + pid + ": steps wanted: " + n + " pcount " + pcount);
            
            if (numNewSteps > 0) {
                for (long i = numNewSteps; i > 0; i--) {
                    pcount++;
                    if (n == 0 || (pcount % n == 0))                             
                    {            
                        EventContext event = new EventContext(MonitorService.EVENT_STEP);
                                        
                        event.setIntArg(0, pcount);
                                
                        // The step context is marked matched only for the length of the dispatch.
                        stepContext.setMatched(true);
                        
                        MonitorService.dispatchEvent(service, prof, event, null);                
                        
                        stepContext.clearMatched();
                        
                        AppLog.debug("M", "step event " + pcount);
                    }
                }
                
                prof.setStateInt(3, pcount);                        
            }
        }
        
        lastValue = value;
    }
}
