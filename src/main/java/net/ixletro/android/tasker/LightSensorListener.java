/*
 * Turns light sensor readings into a 0 to 100 level on a log scale between the lowest and highest
 * readings seen. It also reports each raw reading to change watchers. Readings arriving within 800
 * ms of the last handled one are dropped.
 */
package net.ixletro.android.tasker;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class LightSensorListener implements SensorEventListener {
	final MonitorService service;

	private long lastTime;

	LightSensorListener(MonitorService s) { service = s; lastTime = -1;	}

	public final void onAccuracyChanged(Sensor sensor, int accuracy) { }

	public final void onSensorChanged(SensorEvent se) {
		
		if (!MonitorService.matchesSensor(service, se,
				MonitorService.SENSOR_LIGHT,
				1))
			return;
			
		// handle at most one reading per 800ms
		long now = System.currentTimeMillis();		
		// lastTime starts at -1, so the first reading always passes.
		if (now - lastTime < 800) 
			return; 
		lastTime = now;

		try {
			float value = se.values[0];						

			if (MonitorService.isEnabled(service, 103)) 
			{
				// New extremes are persisted through storeLevel, so the calibration builds up
				// across readings.
				if (value < MonitorService.lightMin) {
					AppLog.debug("M", "new min level " + MonitorService.lightMin + "->" + value);
					MonitorService.lightMin = value;
					MonitorService.storeLevel(service, "lmi", value);
				}
			
				if (value > MonitorService.lightMax) {
					AppLog.debug("M", "new max level " + MonitorService.lightMax + "->" + value);					
					MonitorService.lightMax = value;
					MonitorService.storeLevel(service, "lma", value);					
				}
			
				// the min/max pair must be sane
				if (MonitorService.lightMax <= MonitorService.lightMin) {
					AppLog.debug("M", "ignoring light sensor readig " + value + ", max <= min " + MonitorService.lightMax + " < " + MonitorService.lightMin);					
				} else {
					// Readings of 1 or below map to log 0. For example, min 10, max 1000 and
					// reading 100 give (4.61 - 2.30) / (6.91 - 2.30) = 0.5, so the level is 50;
					// the int cast truncates.
					double lmn = (MonitorService.lightMin <= 1) ? 0 : Math.log(MonitorService.lightMin);
					double lmx = Math.log(MonitorService.lightMax);
					double llvl = (value <= 1) ? 0 : Math.log(value);

					AppLog.debug("M", "lmn " + lmn + " lmx " + lmx + " llvl " + llvl);

					int level = (int)(((llvl - lmn) / (lmx - lmn)) * 100);

					AppLog.debug("M", "light: acc: " + se.accuracy + " level " + value + " min " + MonitorService.lightMin + " max " + MonitorService.lightMax + " %" + level); 					

					MonitorService.postValue(service, 24, level, true);
				}
			}
			
			// The raw reading goes out even when the level computation is disabled or skipped.
			ChangeNotifier.onValueChanged(service, 50, String.valueOf(value));				
				
		} catch (Exception e) {
			AppLog.debug("M", "onSensorChanged (light)", e);
		}
	}
}
