/*
 * Detects shaking along one axis by counting strong readings whose sign alternates. Each update
 * picks the axis value and counts the first strong reading and every sign flip. Once the count
 * passes maxCount it fires, then ignores input for a second. A second without counted motion
 * clears the count.
 */
package net.ixletro.android.tasker;

final class MotionDetector {
    final MonitorService service;

    /**
     * Percentages of forceScale, picked by thresholdIndex; index 3 with forceScale 9.81 gives
     * 0.981.
     */
    private final float[] thresholds = 
    {     
        45.0f, 33.0f, 25.0f, 10.0f, 1.5f
    };
    private float[] scaledThresholds;
    
    private long lastTriggerTime;
    private long lastActiveTime;
    
    private float lastValue;
    
    private int count;
    private int axis;
    private int thresholdIndex;    
    private int maxCount;

    private boolean active;
    int id;
    
    public MotionDetector(MonitorService s, int mid, EventContext t, float forceScale) {
                
        service = s;
        
        active = false;
        
        id = mid;
        
        // Arg 0 is the axis, arg 1 the threshold index (0 to 4), and arg 2 the count that must be
        // exceeded.
        thresholdIndex = t.getArg(1).getInt();
        
        axis = t.getArg(0).getInt();
        
        maxCount = t.getArg(2).getInt();
        
        scaledThresholds = new float[thresholds.length];
        for (int i = 0; i < thresholds.length; i++) {
            scaledThresholds[i] = (thresholds[i] / 100.0f) * forceScale;
        }
        
        reset();                 
    }

    private void reset() {
        
        count = 0;
        
        lastTriggerTime = 0;
        lastValue = Float.MAX_VALUE;          
        lastActiveTime = Long.MAX_VALUE;
    }    

    public final void setActive(boolean a) {        
        if(active && !a) reset();
        active = a;                    
    }

    public final boolean isActive() {            
        return active;
    }    
            
    public final boolean update(float x, float y, float z, long time) {
        
        // time is compared in nanoseconds here. lastTriggerTime is 0 after reset, which lets
        // updates through.
        if (time - lastTriggerTime > 1000000000) { // wait for a second after trigger
            
            float value;
        
            // Axis 0 is x, axis 1 is z, and anything else is y.
            if(axis == 0) value = x;
            else if(axis == 1) value = z;
            else value = y;
            
            if(Math.abs(value) > scaledThresholds[thresholdIndex]) {
                // A strong reading with the same sign as the last counted one neither counts nor
                // refreshes lastActiveTime.
                if((lastValue == Float.MAX_VALUE) || (lastValue >= 0.0f && value < 0.0f) || (lastValue < 0.0f && value >= 0.0f))
                {
                    count++;                                            
                    lastValue = value;
                    lastActiveTime = time;
                }
                // Needs maxCount + 1 counted peaks, so maxCount 2 fires on the third.
                if (count > maxCount) {                            
                    reset();
                    // set below after reset
                    lastTriggerTime = time;
                    return true;
                }
            } else {
                // Right after reset lastActiveTime is Long.MAX_VALUE, so the difference is
                // negative and no reset happens.
                if (time - lastActiveTime > 1000000000) { // its been still for a second
                    reset();
                }                                                
            }
        }

        return false;
    }        
}
