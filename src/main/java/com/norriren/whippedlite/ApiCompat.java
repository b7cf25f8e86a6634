/*
 * Wraps platform calls that exist only from a given API level, each marked with @TargetApi for the
 * level it needs. Callers guard each call with a Build.VERSION check, since on older devices these
 * methods reach APIs that are absent. It also holds one AudioAttributes object that is reused for
 * each whip player.
 */
package com.norriren.whippedlite;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.LocaleManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.LocaleList;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.Locale;

class ApiCompat {

	/**
	 * Typed as Object so the field type names no API 21 class. It is built on first use and reused
	 * afterwards.
	 */
	private static Object cachedAudioAttributes = null;

	@TargetApi(Build.VERSION_CODES.TIRAMISU)
	static String getAppLocaleTags(final Context c) {
		// Returns the per-app locale as comma-separated language tags, or an empty string when the
		// app follows the system language.
		return c.getSystemService(LocaleManager.class).getApplicationLocales().toLanguageTags();
	}

	@TargetApi(Build.VERSION_CODES.O)
	static void allowTouchscreenFocus(final Activity a) {
		try {
			// Let the action bar take focus even when a touchscreen is present
			int actionBarContainerId = a.getResources().getIdentifier("action_bar_container", "id", "android");
			int actionBarId = a.getResources().getIdentifier("action_bar", "id", "android");
			if (actionBarContainerId != 0) {
				((ViewGroup)a.findViewById(actionBarContainerId)).setTouchscreenBlocksFocus(false);
			}
			if (actionBarId != 0) {
				((ViewGroup)a.findViewById(actionBarId)).setTouchscreenBlocksFocus(false);
			}
		}
		catch (Exception e) {
			// Ignore
		}
	}

	@TargetApi(Build.VERSION_CODES.TIRAMISU)
	static void setAppLanguage(final Context c, int langIndex) {
		// Indexes 1 and 2 match the language spinner positions. Any other index, including 0,
		// clears the per-app locale so the system language applies.
		if (langIndex == 1) {
			c.getSystemService(LocaleManager.class).setApplicationLocales(LocaleList.forLanguageTags("en"));
		}
		else if (langIndex == 2) {
			c.getSystemService(LocaleManager.class).setApplicationLocales(LocaleList.forLanguageTags("es"));
		}
		else {
			c.getSystemService(LocaleManager.class).setApplicationLocales(LocaleList.getEmptyLocaleList());
		}
	}
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	static void applyEdits(final SharedPreferences.Editor e) {
		// apply() writes asynchronously; it is only available from API 9 (Gingerbread)
		e.apply();
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	static void setConfigLocale(final Configuration conf, final Locale locale) {
		// Save preferred locale for translations if needed, but don't do this on API 33
		if (Build.VERSION.SDK_INT < 33) {
			conf.setLocale(locale);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	static void setWhipAudioAttributes(final MediaPlayer m) {
		// Built with media usage on the first call; every later player gets the same instance.
		if (cachedAudioAttributes == null) {
			cachedAudioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build();
		}
		m.setAudioAttributes((AudioAttributes)cachedAudioAttributes);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	static void showMenuItemIfRoom(final MenuItem miBuy) {
		miBuy.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	static void setViewLabelFor(final View view, final int resId) {
		view.setLabelFor(resId);
	}
	
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	static boolean hasSystemFeature(final PackageManager pm, final String feature) {
		return pm.hasSystemFeature(feature);
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	static boolean isNightMode(final Configuration config) {
		// Masks uiMode down to its night bits, so both UI_MODE_NIGHT_NO and
		// UI_MODE_NIGHT_UNDEFINED return false.
		switch (config.uiMode & Configuration.UI_MODE_NIGHT_MASK) {
			case Configuration.UI_MODE_NIGHT_YES:
				return true;
		}
		return false;
	}
	
}
