/*
 * Calls ShakeDetector directly with built sensor events and counts listener calls, checking that
 * each sensitivity level fires at its own threshold without a sensor manager.
 */
package com.norriren.whippedlite;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ShakeDetectorTest {

	private int shakes;

	private void send(ShakeDetector detector, float g) {
		// Force goes along x here and every event has timestamp 0.
		detector.onSensorChanged(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setTimestamp(0)
				.setValues(new float[] {g * SensorManager.STANDARD_GRAVITY, 0, 0}).build());
	}

	@Test
	public void eachSensitivityLevelHasItsThreshold() {
		// Thresholds in g fall by 0.3 per level, from 2.8 at level 1 to 1.6 at level 5; each is
		// probed 0.05 g either side, e.g. 1.55 then 1.65 for level 5.
		float[] thresholds = {2.8f, 2.5f, 2.2f, 1.9f, 1.6f};
		for (int level = 1; level <= 5; level++) {
			// A fresh detector per level keeps one level's shake from affecting the next.
			ShakeDetector detector = new ShakeDetector();
			detector.setListener(() -> shakes++);
			detector.setSensitivity(level);
			shakes = 0;
			send(detector, thresholds[level - 1] - 0.05f);
			assertEquals("level " + level + " below", 0, shakes);
			send(detector, thresholds[level - 1] + 0.05f);
			assertEquals("level " + level + " above", 1, shakes);
		}
	}
}
