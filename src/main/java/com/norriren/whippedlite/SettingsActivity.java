/*
 * Settings screen that binds four spinners (sensitivity, volume, orientation, language) and a
 * defaults button to the "settings" preferences. All listeners share one Editor, so each commit
 * also writes any puts still pending from others. The orientation and sensitivity rows are hidden
 * when the needed hardware is absent. Below API 33, a language choice is stored in "lang" with a
 * "langChange" flag and this screen restarts. From API 33 the per-app locale is set through
 * LocaleManager instead. MainActivity and BaseActivity read these values when they resume or
 * regain focus.
 */
package com.norriren.whippedlite;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

public class SettingsActivity extends Activity {

	private int volumeLevel, sensitivityLevel;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		final SharedPreferences prefs = getSharedPreferences("settings", MODE_PRIVATE);
		ActivityHelper.applyLanguage(this, prefs, R.string.settings);
		if (!(Build.VERSION.SDK_INT >= 8 && ApiCompat.isNightMode(getResources().getConfiguration()))) {
			setTheme(R.style.AppThemeLight);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		final String sensitivity = prefs.getString("sensitivity", "3");
		final int orientation = prefs.getInt("orient", 0);
		ActivityHelper.applyOrientation(this, prefs);
		final SharedPreferences.Editor e = prefs.edit();
		final Spinner sensitivitySpinner = findViewById(R.id.spnSensitivity);
		final Spinner volumeSpinner = findViewById(R.id.spnVolume);
		final Spinner orientSpinner = findViewById(R.id.spnOrient);
		final Spinner langSpinner = findViewById(R.id.spnLang);
		final TextView txtSensitivity = findViewById(R.id.txtSensitivity);
		final TextView txtOrient = findViewById(R.id.txtOrient);
		final Button btnDefaults = findViewById(R.id.btnDefaults);
		if (Build.VERSION.SDK_INT >= 17) {
			ApiCompat.setViewLabelFor(txtSensitivity, R.id.spnSensitivity);
			ApiCompat.setViewLabelFor(txtOrient, R.id.spnOrient);
			ApiCompat.setViewLabelFor(findViewById(R.id.txtVolume), R.id.spnVolume);
			ApiCompat.setViewLabelFor(findViewById(R.id.txtLang), R.id.spnLang);
		}
		// The orientation row is hidden when the device lacks either screen orientation or an
		// accelerometer.
		if (!ActivityHelper.hasPortraitAndLandscape(this) || (Build.VERSION.SDK_INT >= 8 && !ApiCompat.hasSystemFeature(this.getPackageManager(), "android.hardware.sensor.accelerometer"))) {
			orientSpinner.setVisibility(View.GONE);
			txtOrient.setVisibility(View.GONE);
		}
		if (Build.VERSION.SDK_INT >= 8 && !ApiCompat.hasSystemFeature(this.getPackageManager(), "android.hardware.sensor.accelerometer")) {
			txtSensitivity.setVisibility(View.GONE);
			sensitivitySpinner.setVisibility(View.GONE);
		}
		sensitivityLevel = Integer.parseInt(sensitivitySpinner.getSelectedItem().toString());
		// Volume items run from 1 to 5, so a saved volume of 5 becomes position 4.
		volumeSpinner.setSelection(prefs.getInt("volume", 5) - 1);
		// Spinners fire onItemSelected once for their initial selection after layout, so this
		// listener also runs at startup and rewrites the current value.
		volumeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				volumeLevel = Integer.parseInt(volumeSpinner.getSelectedItem().toString());
				e.putInt("volume", volumeLevel);
		        MainActivity.commitEditor(e);
			}
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		orientSpinner.setSelection(orientation);
		orientSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				e.putInt("orient", orientSpinner.getSelectedItemPosition());
				MainActivity.commitEditor(e);
				ActivityHelper.applyOrientation(SettingsActivity.this, prefs);
			}
			public void onNothingSelected(AdapterView<?> parent) {}     
		});
		final int initialLang;
		if (Build.VERSION.SDK_INT >= 33) {
			// Any tag containing "es" selects position 2; otherwise any tag containing "en"
			// selects 1; anything else selects 0, the system language. For example, "es-mx" gives
			// 2.
			String appLangPreference = ApiCompat.getAppLocaleTags(this).toLowerCase();
			if (appLangPreference.contains("es")) {
				initialLang = 2;
				langSpinner.setSelection(initialLang);
			}
			else if (appLangPreference.contains("en")) {
				initialLang = 1;
				langSpinner.setSelection(initialLang);
			}
			else {
				initialLang = 0;
				langSpinner.setSelection(initialLang);
			}
		}
		else {
			final int langPref = prefs.getInt("lang", -1);
			// A stored -1 (never chosen, or reset) is shown as position 0, the system language.
			initialLang = langPref == -1 ? 0 : langPref;
			langSpinner.setSelection(initialLang);
		}
		langSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Comparing against initialLang ignores the initial selection event. The restart
				// therefore runs only on a real change and does not repeat itself.
				if (initialLang != position) {
					if (Build.VERSION.SDK_INT >= 33) {
						ApiCompat.setAppLanguage(SettingsActivity.this, position);
					}
					else {
						e.putInt("lang", position);
						e.putBoolean("langChange", true);
						if (Build.VERSION.SDK_INT >= 9) {
				        	ApiCompat.applyEdits(e);
						}
						else {
							e.commit();
						}
						// Restarting reloads this screen in the new language. The langChange flag
						// makes MainActivity restart as well when it resumes.
						startActivity(new Intent(SettingsActivity.this, SettingsActivity.class));
						finish();
					}
				}
			}
			public void onNothingSelected(AdapterView<?> parent) {}     
		});

		btnDefaults.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				e.putString("sensitivity", "3");
				e.putInt("volume", 5);
				e.putInt("orient", 0);
				// Below API 33, "lang" is set to 0 only if a language had been chosen.
				// applyLanguage then restores the system language and resets the value to -1.
				if (Build.VERSION.SDK_INT < 33 && prefs.getInt("lang", -1) != -1) {
					e.putInt("lang", 0);
				}
				// From API 33 the language lives in the per-app locale, which goes back to the system.
				if (Build.VERSION.SDK_INT >= 33) {
					ApiCompat.setAppLanguage(SettingsActivity.this, 0);
				}
				// langChange makes MainActivity restart when it resumes.
				e.putBoolean("langChange", true);
				MainActivity.commitEditor(e);
				startActivity(new Intent(SettingsActivity.this, SettingsActivity.class));
				finish();
			}
		});
		// Selects the saved sensitivity by finding its string, such as "3", among the adapter's
		// items.
		sensitivitySpinner.setSelection(((ArrayAdapter<String>)sensitivitySpinner.getAdapter()).getPosition(sensitivity));
		sensitivitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				sensitivityLevel = Integer.parseInt(sensitivitySpinner.getSelectedItem().toString());
				// Calls commit() directly, which synchronously writes every pending put in the
				// shared editor.
				e.putString("sensitivity", Integer.toString(sensitivityLevel)).commit();
			}
			public void onNothingSelected(AdapterView<?> parent) {}     
		});
		if (Build.VERSION.SDK_INT >= 26) {
        	ApiCompat.allowTouchscreenFocus(SettingsActivity.this);
        }
	}
}
