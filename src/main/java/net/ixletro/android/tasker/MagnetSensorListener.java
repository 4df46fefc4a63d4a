/*
 * Shows the live magnetic field reading in the owning StateEdit's first value view, as the sum of
 * the absolute x, y and z components.
 */
package net.ixletro.android.tasker;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class MagnetSensorListener implements SensorEventListener
{
	final StateEdit owner;
	MagnetSensorListener(StateEdit se)
	{
		owner = se;
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy){}

	@Override
	public final void onSensorChanged(SensorEvent event)
	{	
		// Any failure, such as fewer than three values, is logged instead of leaving the sensor
		// callback.
		try
		{
			final float x = event.values[0];
			final float y = event.values[1];
			final float z = event.values[2];

			// Example: (10, -20, 5) shows 35.0; this is a sum of magnitudes, not the vector
			// length.
			final float total = Math.abs(x) + Math.abs(y) + Math.abs(z);
			owner.valueViews[0].setText(String.valueOf(total));
		}
		catch (Exception e)
		{
			AppLog.exception("StateEdit", "onSensorChanged (magnet)", e);
		}
	}
}
