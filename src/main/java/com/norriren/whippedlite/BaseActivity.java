/*
 * Base activity that records "lang" and "volume" when created. When it regains window focus, for
 * example after returning from settings, it restarts itself if either stored value has changed. On
 * each such focus gain it also reapplies the orientation.
 */
package com.norriren.whippedlite;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

public class BaseActivity extends Activity {

	private SharedPreferences prefs;
	private int lang, volume;
	private boolean focusSeen = false;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = this.getSharedPreferences("settings", MODE_PRIVATE);
		if (Build.VERSION.SDK_INT < 33) {
			lang = prefs.getInt("lang", -1);
		}
		volume = prefs.getInt("volume", 5);
		focusSeen = false;
	}
	
	@Override
    public void onWindowFocusChanged(final boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// focusSeen skips the first focus gain after creation, so only later returns run the
		// check.
		if (focusSeen && hasFocus) {
			if ((Build.VERSION.SDK_INT < 33 && lang != prefs.getInt("lang", -1)) || (volume != prefs.getInt("volume", 5))) {
				startActivity(new Intent(this, this.getClass()));
				finish();
			}
			ActivityHelper.applyOrientation(this, prefs);
		}
		focusSeen = true;
	}
}
