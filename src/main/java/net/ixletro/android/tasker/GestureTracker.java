/*
 * Matches a stream of three-axis samples against a recorded gesture given as a sequence of points.
 * Each update compares the sample with the current expected point and advances on a match. Once
 * the last point matches it returns true and starts over. A mismatch held for longer than timeout
 * after partial progress sends it back to the first point, and setActive(false) on an active
 * tracker also rewinds it.
 */
package net.ixletro.android.tasker;

import java.util.ArrayList;
import java.util.List;

final class GestureTracker {

    final MonitorService service;

    /**
     * Parallel point coordinates parsed from data, with pointCount entries each.
     */
    float[] xs, ys, zs;

    int index, pointCount;
    
    float currentX, currentY, currentZ;

    boolean invalid;
    
    private boolean active;

    int gestureId;

    /**
     * Time of the first mismatch in the current run; Long.MAX_VALUE means no mismatch is pending.
     */
    long mismatchTime;  

    float tolerance;
    
    long timeout;    

    public GestureTracker(MonitorService s, int gid, float tol, long tout, String name, String data) {
        
        service = s;
        
        invalid = false;
        active = false;            
        index = 0;
        mismatchTime = Long.MAX_VALUE;          
        tolerance = tol;
        timeout = tout;
        gestureId = gid;
        
        List<Float> xl = new ArrayList<Float>();
        List<Float> yl = new ArrayList<Float>();
        List<Float> zl = new ArrayList<Float>();   
                
        // parseGesture fills the three lists in step. On failure the arrays stay null and invalid
        // is set.
        invalid = !EventCodes.parseGesture(data, xl, yl, zl);                

        if(invalid) {
            AppLog.warn("M", "bad data for gesture " + name);            
        } else {                                           

            pointCount = xl.size();    
            xs = new float[pointCount];
            ys = new float[pointCount];
            zs = new float[pointCount];                        
            for(int i = 0; i < pointCount; i++) {
                xs[i] = xl.get(i);
                ys[i] = yl.get(i);
                zs[i] = zl.get(i);
            }  
            currentX = xs[0]; 
            currentY = ys[0]; 
            currentZ = zs[0];            
        }
    }

    private void reset() {            
        index = 0;
        currentX = xs[0];
        currentY = ys[0];
        currentZ = zs[0];      
    }

    public final void setActive(boolean a) {
        if(active && !a) reset();
        active = a;                    
    }

    public final boolean isActive() {            
        return active;        
    }

    public final boolean update(
            float x, float y, float z,
            long time) {
        // A match needs every axis strictly within tolerance. For example, tolerance 2 accepts (1,
        // 8.5, 0.5) against the point (0, 9, 0).
        if(
                Math.abs(currentX - x) < tolerance &&
                Math.abs(currentY - y) < tolerance &&                
                Math.abs(currentZ - z) < tolerance) {

            mismatchTime = Long.MAX_VALUE;

            index++;
            // Matching the last point completes the gesture, so with three points the third
            // consecutive match returns true.
            if (index == pointCount) {
                reset();
                return true;
            }                
            currentX = xs[index]; 
            currentY = ys[index]; 
            currentZ = zs[index];                
        } else {

            // At the first point a mismatch is ignored, since there is no progress to time out.
            if (index > 0) {

                if (mismatchTime == Long.MAX_VALUE) {
                    mismatchTime = time;
                }
                // time and timeout must share units. The timer starts at the first mismatch, and
                // only a match clears it.
                if (time - mismatchTime > timeout) {
                    reset();
                    mismatchTime = Long.MAX_VALUE;
                }                                                         
            }
        }

        return false;
    }        
}
