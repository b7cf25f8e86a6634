/*
 * Static helpers that activities call in onCreate, and some on resume or focus, to apply two saved
 * values from the "settings" preferences. "orient" is 0 for system, 1 for portrait and 2 for
 * landscape. "lang" is -1 for untouched, 0 for system, 1 for English and 2 for Spanish. Language
 * handling runs only below API 33, where setLocale rewrites the activity's resource configuration
 * directly.
 */
package com.norriren.whippedlite;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

class ActivityHelper {

	/**
	 * Does nothing on devices lacking either screen orientation. An "orient" value outside 0–2
	 * leaves the requested orientation unchanged.
	 */
	static void applyOrientation(final Activity activity, final SharedPreferences prefs) {
		if (hasPortraitAndLandscape(activity)) {
			switch (prefs.getInt("orient", 0)) {
				case 0:
					// Follow the system default orientation
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					break;
				case 1:
					// Locked portrait
					if (Build.VERSION.SDK_INT >= 9) {
						if (Build.VERSION.SDK_INT >= 18) {
							activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
						}
						else {
							activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
						}
					}
					else {
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
					break;
				case 2:
					// Locked landscape
					if (Build.VERSION.SDK_INT >= 9) {
						if (Build.VERSION.SDK_INT >= 18) {
							activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
						}
						else {
							activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
						}
					}
					else {
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
					break;
			}
		}
	}

	/**
	 * A txtResId of -1 skips the title; otherwise the title is set again after the locale change
	 * so it is read from the new strings. A "lang" of -1, or any value outside 0–2, changes
	 * nothing.
	 */
	static void applyLanguage(final Activity activity, final SharedPreferences prefs, final int txtResId) {
		// Handle language
		if (Build.VERSION.SDK_INT < 33) {
			switch (prefs.getInt("lang", -1)) {
				case 2:
					setLocale(activity, "es");
					if (txtResId != -1) {
						activity.setTitle(txtResId);
					}
					break;
				case 1:
					setLocale(activity, "en");
					if (txtResId != -1) {
						activity.setTitle(txtResId);
					}
					break;
				case 0:
					setLocale(activity, "");
					if (txtResId != -1) {
						activity.setTitle(txtResId);
					}
					// After restoring the system language, the stored value goes back to -1, so
					// later launches skip this switch entirely. commit() writes synchronously.
					prefs.edit().putInt("lang", -1).commit();
					break;
			}
		}
	}

	static void setLocale(final Activity activity, final String langCode) {
		if (Build.VERSION.SDK_INT < 33) {
			final String originalCode = Locale.getDefault().getLanguage();
			final Resources res = activity.getResources();
			final Configuration conf = res.getConfiguration();
			// Updates only when the wanted language differs from the current configuration. An
			// empty code means restoring Locale.getDefault()'s language: for example, a default of
			// "fr" with a configuration of "es" builds new Locale("fr").
			if (!langCode.equals("") && !conf.locale.getLanguage().equals(langCode) || (langCode.equals("") && !conf.locale.getLanguage().equals(originalCode))) {
				Locale locale;
				if (langCode.equals("")) {
					locale = new Locale(originalCode);
				}
				else {
					locale = new Locale(langCode);
				}
				if (Build.VERSION.SDK_INT >= 17) {
					ApiCompat.setConfigLocale(conf, locale);
				}
				else {
					conf.locale = locale;
				}
				res.updateConfiguration(conf, res.getDisplayMetrics());
			}
		}
	}

	static boolean hasPortraitAndLandscape(final Activity activity) {
		// Before API 13 these feature flags are not queried, so both orientations are assumed.
		return Build.VERSION.SDK_INT < 13 || (ApiCompat.hasSystemFeature(activity.getPackageManager(), "android.hardware.screen.portrait") && ApiCompat.hasSystemFeature(activity.getPackageManager(), "android.hardware.screen.landscape"));
	}
	
}
