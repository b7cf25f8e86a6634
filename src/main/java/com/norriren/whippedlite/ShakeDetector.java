/*
 * Accelerometer listener that converts each reading into total g-force and calls the listener when
 * it exceeds a threshold chosen from sensitivity 1–5. Calls are spaced at least 300 ms apart. The
 * threshold is static, so every instance shares it.
 */
package com.norriren.whippedlite;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

class ShakeDetector implements SensorEventListener {
	
	private static final int ACCLN_DROP_TIME = 300;
	private static float sensitivityThreshold = 2.2f;
	private long lastShakeTime;
	private ShakeListener listener;

	interface ShakeListener {
		public void onShake();
	}

	void setListener(final ShakeListener shakeListener) {
		listener = shakeListener;
	}

	/**
	 * A higher sensitivity lowers the threshold: 2→2.5g, 3→2.2g, 4→1.9g and 5→1.6g. A value of 1,
	 * or any other value, gives 2.8g.
	 */
	void setSensitivity(final int sensitivity) {
		switch (sensitivity) {
			case 2:
				sensitivityThreshold = 2.5f;
				break;
			case 3:
				sensitivityThreshold = 2.2f;
				break;
			case 4:
				sensitivityThreshold = 1.9f;
				break;
			case 5:
				sensitivityThreshold = 1.6f;
				break;
			default:
				sensitivityThreshold = 2.8f;
				break;
		}
	}

	public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
		// Do nothing
	}

	public void onSensorChanged(final SensorEvent event) {
		if (listener != null) {
			final float x = event.values[0];
			final float y = event.values[1];
			final float z = event.values[2];

			// Convert to relative g force; divide by the standard gravity constant (1g = 9.80665 m/s^2)
			final float gX = x / SensorManager.STANDARD_GRAVITY;
			final float gY = y / SensorManager.STANDARD_GRAVITY;
			final float gZ = z / SensorManager.STANDARD_GRAVITY;

			// Calculate magnitude of acceleration
			final float acceleration = (float) Math.sqrt(gX * gX + gY * gY + gZ * gZ);
			// At rest the magnitude is about 1g, so every threshold here needs added motion. For
			// example, readings of (0, 9.81, 19.6) give about 2.24g, just above the 2.2g default.
			if (acceleration > sensitivityThreshold) {
				final long now = System.currentTimeMillis();
				// Ignore shake events too close to each other (ACCLN_DROP_TIME ms)
				if (lastShakeTime + ACCLN_DROP_TIME > now) {
					return;
				}
				// lastShakeTime starts at 0, so the first shake always passes the gap check.
				lastShakeTime = now;
				listener.onShake();
			}
		}
	}

}
