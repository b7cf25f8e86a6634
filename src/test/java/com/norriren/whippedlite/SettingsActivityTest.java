/*
 * Robolectric tests of the settings screen: each spinner stores its choice and shows it again on
 * reopening, and rows hide when the device lacks their feature. Language goes through the per-app
 * LocaleManager from API 33, and before that through a stored choice plus a self-restart. Restore
 * defaults resets everything, and MainActivity applies changed settings when it resumes. One test
 * fakes an older platform by overwriting Build.VERSION.SDK_INT, which restoreSdk sets back to 35
 * after every test.
 */
package com.norriren.whippedlite;

import static com.norriren.whippedlite.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocaleManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.LocaleList;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@After
	public void restoreSdk() {
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
	}

	private static SettingsActivity open() {
		return Robolectric.setupActivity(SettingsActivity.class);
	}

	private static void select(Activity a, int spinnerId, int position) {
		((Spinner) a.findViewById(spinnerId)).setSelection(position);
		// Spinner selection callbacks are posted rather than called directly, so the looper must
		// idle before preferences are read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int selected(Activity a, int spinnerId) {
		return ((Spinner) a.findViewById(spinnerId)).getSelectedItemPosition();
	}

	private static String text(Activity a, int viewId) {
		return ((TextView) a.findViewById(viewId)).getText().toString();
	}

	/** The Settings screen that the given one started when it restarted itself. */
	private static SettingsActivity restarted(Activity a) {
		// A restart means the screen finished and started a new SettingsActivity; building one
		// from that intent gives the screen a user would see next.
		assertTrue(a.isFinishing());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
	}

	private static String appLocales() {
		return app().getSystemService(LocaleManager.class).getApplicationLocales().toLanguageTags();
	}

	@Test
	public void spinnersStoreChoicesAndShowThemWhenReopened() {
		addAccelerometer();
		addBothOrientations();
		SettingsActivity a = open();
		// Defaults are sensitivity position 2 and volume position 4; choosing positions 4 and 1
		// stores "5" and 2, so both store position plus one, sensitivity as a string.
		assertEquals(2, selected(a, R.id.spnSensitivity));
		assertEquals(4, selected(a, R.id.spnVolume));
		select(a, R.id.spnSensitivity, 4);
		select(a, R.id.spnVolume, 1);
		select(a, R.id.spnOrient, 1);
		assertEquals("5", prefs().getString("sensitivity", null));
		assertEquals(2, prefs().getInt("volume", 0));
		assertEquals(1, prefs().getInt("orient", 0));
		// Orientation position 1 is stored as 1 and applied at once as user portrait; value 2
		// gives user landscape in the last test.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT, a.getRequestedOrientation());

		SettingsActivity again = open();
		assertEquals(4, selected(again, R.id.spnSensitivity));
		assertEquals(1, selected(again, R.id.spnVolume));
		assertEquals(1, selected(again, R.id.spnOrient));
	}

	@Test
	public void rowsHideWithoutTheirFeatures() {
		SettingsActivity none = open();
		// Without accelerometer or orientation features both the label and spinner of those rows
		// go, while volume always stays.
		for (int id : new int[] {R.id.txtSensitivity, R.id.spnSensitivity, R.id.txtOrient, R.id.spnOrient}) {
			assertEquals(View.GONE, none.findViewById(id).getVisibility());
		}
		assertEquals(View.VISIBLE, none.findViewById(R.id.spnVolume).getVisibility());

		addAccelerometer();
		SettingsActivity noOrientations = open();
		assertEquals(View.VISIBLE, noOrientations.findViewById(R.id.spnSensitivity).getVisibility());
		assertEquals(View.GONE, noOrientations.findViewById(R.id.spnOrient).getVisibility());
	}

	@Test
	public void languageUsesPerAppLocaleFromApi33() {
		// Position 2 sets "es", position 1 "en", and position 0 empties the app locales so the
		// system's language applies.
		select(open(), R.id.spnLang, 2);
		assertEquals("es", appLocales());
		SettingsActivity again = open();
		assertEquals(2, selected(again, R.id.spnLang));
		select(again, R.id.spnLang, 1);
		assertEquals("en", appLocales());
		select(open(), R.id.spnLang, 0);
		assertEquals("", appLocales());
	}

	@Test
	public void languageBeforeApi33RestartsScreensInTheChosenLanguageUntilDefaults() {
		// Fakes API 32 so the screen takes the path without LocaleManager.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
		SettingsActivity a = open();
		select(a, R.id.spnLang, 2);
		assertEquals(2, prefs().getInt("lang", -1));
		// "langChange" is the flag other screens check on resume; the last test shows MainActivity
		// clearing it and restarting.
		assertTrue(prefs().getBoolean("langChange", false));
		SettingsActivity spanish = restarted(a);
		assertEquals("Ajustes", spanish.getTitle().toString());
		assertEquals("Idioma", text(spanish, R.id.txtLang));
		assertEquals(2, selected(spanish, R.id.spnLang));
		// An About screen built afterwards is in Spanish too, so the stored choice reaches every
		// screen.
		assertEquals("Acerca de", Robolectric.setupActivity(AboutActivity.class).getTitle().toString());

		// Restore defaults sets a chosen language back to the system's
		spanish.findViewById(R.id.btnDefaults).performClick();
		// Defaults store 0; once the restarted screen applies it the key holds -1, read with
		// default 0 to prove it is stored rather than missing.
		assertEquals(0, prefs().getInt("lang", -1));
		SettingsActivity system = restarted(spanish);
		assertEquals("Settings", system.getTitle().toString());
		assertEquals("Language", text(system, R.id.txtLang));
		assertEquals(-1, prefs().getInt("lang", 0));
	}

	@Test
	public void restoreDefaultsResetsEverySettingAndReopens() {
		// Seeds non-default values and Spanish app locales so every reset can be seen.
		prefs().edit().putString("sensitivity", "5").putInt("volume", 2).putInt("orient", 1).commit();
		app().getSystemService(LocaleManager.class).setApplicationLocales(LocaleList.forLanguageTags("es"));
		SettingsActivity a = open();
		a.findViewById(R.id.btnDefaults).performClick();
		assertEquals("3", prefs().getString("sensitivity", null));
		assertEquals(5, prefs().getInt("volume", 0));
		assertEquals(0, prefs().getInt("orient", -1));
		// Restoring defaults sets langChange and clears the app locales even on API 35, then
		// restarts the screen.
		assertTrue(prefs().getBoolean("langChange", false));
		assertEquals("", appLocales());
		restarted(a);
	}

	@Test
	public void mainPicksUpSettingsWhenComingBack() {
		addAccelerometer();
		addBothOrientations();
		ActivityController<MainActivity> c = launchMain();
		MainActivity main = c.get();
		// Settings are changed while paused, as if edited elsewhere, and resume must pick them up.
		c.pause();
		prefs().edit().putString("sensitivity", "5").putInt("volume", 2).putInt("orient", 2).commit();
		c.resume();
		// Volume 2 gives 0.4, orient 2 gives user landscape, and sensitivity "5" lets a 1.8 g
		// shake whip.
		assertEquals(0.4f, shadowOf(player(main)).getLeftVolume(), 0.001f);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE, main.getRequestedOrientation());
		shake(1.8f);
		assertTrue(player(main).isPlaying());
		// Without langChange nothing is restarted.
		assertNull(shadowOf(main).getNextStartedActivity());

		prefs().edit().putBoolean("langChange", true).commit();
		c.pause().resume();
		// With langChange set, resume clears it, starts a new MainActivity and finishes this one.
		assertFalse(prefs().getBoolean("langChange", true));
		assertEquals(MainActivity.class.getName(), nextStarted(main));
		assertTrue(main.isFinishing());
	}
}
