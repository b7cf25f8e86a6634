/*
 * Robolectric tests of the main whip screen, each started through Device.launchMain. They cover
 * theme choice by night mode, tapping to play at the saved volume, and shake playback governed by
 * sensitivity and cooldowns. They also cover tap-only instructions without an accelerometer, the
 * first-run dialog and the options menu. Preferences are seeded before launching because the
 * screen reads them as it starts.
 */
package com.norriren.whippedlite;

import static com.norriren.whippedlite.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsFromLauncherWithLightTheme() {
		addAccelerometer();
		ActivityController<MainActivity> main = launchMain();
		MainActivity a = main.get();
		// Outside night mode the light theme replaces the manifest's, which the night test below
		// checks.
		assertEquals(R.style.AppThemeLight, (int) shadowOf(a).callGetThemeResId());
		assertEquals(a.getString(R.string.instructions), ((TextView) a.findViewById(R.id.txtInstr)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btnUse).getVisibility());
		// Leaving without a tap releases the prepared player
		main.destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player(a)).getState());
	}

	@Test
	@Config(qualifiers = "night")
	public void startsWithManifestThemeInNightMode() {
		assertEquals(R.style.AppTheme, (int) shadowOf(launchMain().get()).callGetThemeResId());
	}

	@Test
	public void tapPlaysWhipAtSavedVolumeOverlapsAndWarnsWhenMuted() {
		// Saved level 3 appears as player volume 0.6 below; level 2 gives 0.4 in
		// SettingsActivityTest, i.e. level divided by 5.
		prefs().edit().putInt("volume", 3).commit();
		ActivityController<MainActivity> main = launchMain();
		MainActivity a = main.get();
		AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
		// A nonzero music stream means no mute warning is expected after the first tap.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		MediaPlayer first = player(a);
		a.findViewById(R.id.btnUse).performClick();
		assertTrue(first.isPlaying());
		assertEquals(0.6f, shadowOf(first).getLeftVolume(), 0.001f);
		assertNull(ShadowToast.getTextOfLatestToast());

		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		a.findViewById(R.id.btnUse).performClick();
		// Tapping while the first player is still playing makes a new player instead of restarting
		// it, so both sound together.
		MediaPlayer second = player(a);
		assertNotSame(first, second);
		assertTrue(first.isPlaying() && second.isPlaying());
		assertEquals(0.6f, shadowOf(second).getRightVolume(), 0.001f);
		// With the stream at zero the tap still plays but shows the muted toast.
		assertEquals(a.getString(R.string.muted), ShadowToast.getTextOfLatestToast());
		main.destroy();
		// Destroying the screen leaves an already playing player running, unlike the unplayed one
		// released in the first test.
		assertTrue(second.isPlaying());
	}

	@Test
	public void shakePastSavedSensitivityWhipsOutsideCooldown() throws InterruptedException {
		addAccelerometer();
		// Level 5's threshold is 1.6 g (see ShakeDetectorTest), so 1.5 g is ignored and 1.8 g
		// whips.
		prefs().edit().putString("sensitivity", "5").commit();
		MainActivity a = launchMain().get();
		MediaPlayer first = player(a);
		shake(1.5f);
		assertFalse(first.isPlaying());
		shake(1.8f);
		assertTrue(first.isPlaying());
		// Past ShakeDetector's 300 ms gap, inside MainActivity's 500 ms cooldown
		Thread.sleep(400);
		shake(1.8f);
		// 400 ms after the first whip the cooldown still holds the same player; at about 700 ms it
		// has passed and a new player replaces it.
		assertSame(first, player(a));
		Thread.sleep(300);
		shake(1.8f);
		assertNotSame(first, player(a));
	}

	@Test
	public void withoutAccelerometerShowsTapOnlyInstructions() {
		MainActivity a = launchMain().get();
		assertEquals(a.getString(R.string.instructionsNoAccl), ((TextView) a.findViewById(R.id.txtInstr)).getText().toString());
		// No sensor listener is registered when the device has no accelerometer.
		assertTrue(shadowOf(sensorManager()).getListeners().isEmpty());
	}

	@Test
	public void firstRunDialogShowsUntilOkIsPressed() {
		MainActivity a = launchMain().get();
		// With no "eula" flag stored, launching shows the About dialog.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(a.getString(R.string.about), shadowOf(dialog).getTitle().toString());
		assertEquals("Version 1.6", ((TextView) dialog.findViewById(R.id.txtVersion)).getText().toString());
		assertFalse(prefs().getBoolean("eula", false));

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs work the click posted to the main looper before the flag is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(prefs().getBoolean("eula", false));
		launchMain();
		// A second launch with the flag set shows no new dialog, so the latest one is still the
		// first.
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void menuOpensAboutSettingsAndStore() {
		MainActivity a = launchMain().get();
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.action_buy));
		shadowOf(a).clickMenuItem(R.id.miAbout);
		// Each nextStarted call consumes one start, so these checks see the three starts in the
		// order clicked.
		assertEquals(AboutActivity.class.getName(), nextStarted(a));
		shadowOf(a).clickMenuItem(R.id.miSettings);
		assertEquals(SettingsActivity.class.getName(), nextStarted(a));
		shadowOf(a).clickMenuItem(R.id.action_buy);
		Intent store = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse(a.getString(R.string.storeLink)), store.getData());

		// Nothing can open the store link
		shadowOf(app()).checkActivities(true);
		shadowOf(a).clickMenuItem(R.id.action_buy);
		// With activity checking on, an unresolved start fails and the screen shows the link as a
		// toast instead.
		assertEquals(a.getString(R.string.storeLink), ShadowToast.getTextOfLatestToast());
	}
}
