/*
 * Static helpers that prepare Robolectric's simulated device for the tests: the application and
 * its "settings" preferences, accelerometer and orientation features, the whip sound's media info,
 * a launcher-style start of MainActivity, and accelerometer events. Everything they change lives
 * in the per-test environment, so a feature added in one test is absent in the next. shake needs
 * the sensor that addAccelerometer registers, and launchMain must run after any feature or
 * preference setup, since the screen reads them while starting.
 */
package com.norriren.whippedlite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** What the tests give Robolectric's device: the whip sound, its features, the launcher's start, shakes. */
final class Device {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		// Tests seed and check the app's settings through this one file; every key they assert on
		// lives here.
		return app().getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	static SensorManager sensorManager() {
		return (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
	}

	static void addAccelerometer() {
		// Sets both the feature flag and a real shadow sensor, because feature checks read the
		// flag while shake looks up the default sensor.
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true);
		shadowOf(sensorManager()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	static void addBothOrientations() {
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_SCREEN_PORTRAIT, true);
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_SCREEN_LANDSCAPE, true);
	}

	/** Starts MainActivity through the manifest's launcher intent. */
	static ActivityController<MainActivity> launchMain() {
		// Gives the raw whip resource media info (300 ms long, no preparation delay) so the shadow
		// player can load that data source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app().getPackageName() + "/" + R.raw.whip),
				new ShadowMediaPlayer.MediaInfo(300, 0));
		// Uses the manifest's launcher intent so the activity starts with the same intent a real
		// launch gives it.
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return Robolectric.buildActivity(MainActivity.class, launch).setup();
	}

	/** The class name of the next activity that the given one started. */
	static String nextStarted(Activity activity) {
		// getNextStartedActivity removes the intent it returns, so successive calls walk through
		// starts in order; with nothing started this throws NullPointerException.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	static MediaPlayer player(MainActivity activity) {
		// Reads the private mediaPlayer field by reflection; tests compare its identity to tell
		// whether a new player replaced the old one.
		return ReflectionHelpers.getField(activity, "mediaPlayer");
	}

	/** An accelerometer event of the given force in g, along z. */
	static void shake(float g) {
		SensorManager sm = sensorManager();
		// Delivers to every registered listener, with force scaled by standard gravity along z,
		// e.g. shake(1.5f) gives about 14.71 m/s².
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
				.setTimestamp(System.nanoTime())
				.setValues(new float[] {0, 0, g * SensorManager.STANDARD_GRAVITY}).build());
	}
}
