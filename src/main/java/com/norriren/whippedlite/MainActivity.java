/*
 * Main screen that plays a whip sound on a button tap or, when an accelerometer exists, on a
 * detected shake. The saved volume of 1–5 is scaled to 0.2–1.0. On first run it shows the about
 * layout as a dialog until OK stores "eula". playbackFinished records whether the current player
 * has been released by its completion listener, and playWhip uses it to decide between restarting
 * that player and creating a new one. onResume reregisters the shake listener with the current
 * sensitivity and reloads volume and orientation, and onPause unregisters the listener.
 */
package com.norriren.whippedlite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity {
	
	private MediaPlayer mediaPlayer;
	private ShakeDetector shakeDetector;
	private SensorManager sensorManager;
	private Sensor accelerometer;
	private Dialog dialog = null;
	private boolean hasAccelerometer;
	/**
	 * volatile because the Timer thread in startShakeCooldown sets it while the sensor callback
	 * reads it.
	 */
	private volatile boolean canShake = true;
	/**
	 * True once the completion listener has released the current player, after which that player
	 * must not be started again.
	 */
	private boolean playbackFinished = true;
	private String sensitivity;
	private SharedPreferences prefs;
	
	// Applies the saved volume to the current player
	private void adjustVolume() {
		// Skipped once the player is released. A volume of 5 maps to 1.0 and 3 maps to 0.6. The
		// NullPointerException catch covers a null player or null prefs.
		if (!playbackFinished) {
			try {
				final int volume = prefs.getInt("volume", 5);
				try {
					mediaPlayer.setVolume((float)volume / 5, (float)volume / 5);
				} catch (IllegalStateException e) {
					// Media player has been released
				} 
			}
			catch (NullPointerException n) {
				// Player or preferences not available
			}
		}
	}
	
	/**
	 * Below API 9 only the synchronous commit() exists.
	 */
	static void commitEditor(SharedPreferences.Editor e) {
		if (Build.VERSION.SDK_INT < 9) {
			e.commit();
		}
		else {
			ApiCompat.applyEdits(e);
		}
	}
	
	// Plays the whip sound, reusing the player when it is idle
	private void playWhip() {
		// Restarts the current player when it is unreleased and idle. Otherwise, including while a
		// whip is still sounding, it creates a new player so the sounds overlap. The older player
		// releases itself when it completes.
		if (!playbackFinished && !mediaPlayer.isPlaying()) {
			playbackFinished = false;
			mediaPlayer.start();
		}
		else {
			mediaPlayer = MediaPlayer.create(this, R.raw.whip);
			if (Build.VERSION.SDK_INT >= 21) {
				ApiCompat.setWhipAudioAttributes(mediaPlayer);
			}
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			    @Override
			    public void onCompletion(MediaPlayer mp) {
			    	playbackFinished = true;
			    	mp.release();
			    }
			});
			playbackFinished = false;
			adjustVolume();
			mediaPlayer.start();
		}
		// Warns when the music stream, which this screen's volume control targets, is at zero.
		if (((AudioManager)getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
			Toast.makeText(MainActivity.this, getResources().getString(R.string.muted), Toast.LENGTH_SHORT).show();
		}
	}

	private final View.OnClickListener playClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			playWhip();
		}
	};
	
	private void startShakeCooldown() {
		// Blocks further shake-triggered plays for 500 ms, starting a new Timer thread on each
		// shake. This adds to ShakeDetector's own 300 ms gap between events.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				canShake = true;
			}
		}, 500);
		canShake = false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		prefs = getSharedPreferences("settings", MODE_PRIVATE);
		ActivityHelper.applyLanguage(this, prefs, R.string.app_name);
		// The theme must be set before super.onCreate.
		if (!(Build.VERSION.SDK_INT >= 8 && ApiCompat.isNightMode(getResources().getConfiguration()))) {
			setTheme(R.style.AppThemeLight);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ActivityHelper.applyOrientation(this, prefs);
		LayoutInflater inflater = LayoutInflater.from(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Reuses the about layout as the content of the first-run dialog and wires its website
		// button the same way AboutActivity does.
		View view =  inflater.inflate(R.layout.activity_about, null);
		Button site = view.findViewById(R.id.btnWebsite);
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.ojanenSite)));
        if (intent.resolveActivity(getPackageManager()) == null) {
        	site.setVisibility(View.GONE);
        	view.findViewById(R.id.txtWebsite).setVisibility(View.VISIBLE);
        }
        else {
        	site.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					startActivity(intent);
				}
        	});
        }
        ((TextView)view.findViewById(R.id.txtVersion)).setText(getString(R.string.version,"1.6"));
        // Below API 11 the dialog background is the inverse of the link text color. For example,
        // white text (255,255,255) gives a black background (0,0,0).
        if (Build.VERSION.SDK_INT < 11) {
        	final int txtUrlColor = ((TextView)view.findViewById(R.id.txtWebsite)).getCurrentTextColor();
        	final int r = 255 - Color.red(txtUrlColor);
        	final int g = 255 - Color.green(txtUrlColor);
        	final int b = 255 - Color.blue(txtUrlColor);
            view.setBackgroundColor(Color.rgb(r, g, b));
        }
        builder.setView(view);
        builder.setTitle(getString(R.string.about));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Only the OK button records acceptance. Dismissing the dialog any other way shows
				// it again the next time the activity is created.
				commitEditor(prefs.edit().putBoolean("eula", true));
			}
        });
        // The dialog is kept so onDestroy can dismiss it.
        if (!prefs.getBoolean("eula", false)) {
        	dialog = builder.show();
        }
		sensitivity = prefs.getString("sensitivity", "3");
		// Below API 8 the feature is not queried, so an accelerometer is assumed.
		hasAccelerometer = (Build.VERSION.SDK_INT < 8 || ApiCompat.hasSystemFeature(getPackageManager(), "android.hardware.sensor.accelerometer"));
		if (!hasAccelerometer) {
			((TextView)findViewById(R.id.txtInstr)).setText(getString(R.string.instructionsNoAccl));
		}
		findViewById(R.id.btnUse).setOnClickListener(playClickListener);
		// A pre-created player lets the first tap reuse it. Setting playbackFinished to false
		// marks it as reusable.
		mediaPlayer = MediaPlayer.create(this, R.raw.whip);
		if (Build.VERSION.SDK_INT >= 21) {
			ApiCompat.setWhipAudioAttributes(mediaPlayer);
		}
		playbackFinished = false;
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		    @Override
		    public void onCompletion(MediaPlayer mp) {
		       playbackFinished = true;
		       mp.release();
		   }
		});
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		adjustVolume();
		if (hasAccelerometer) {
			sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			shakeDetector = new ShakeDetector();
			// sensitivity is the stored string, default "3". parseInt throws on a non-numeric
			// value.
			shakeDetector.setSensitivity(Integer.parseInt(sensitivity));
			shakeDetector.setListener(new ShakeDetector.ShakeListener() {
				public void onShake() {
					// Shakes that arrive during the 500 ms cooldown are dropped.
					if (canShake) {
						playWhip();
						startShakeCooldown();
					}
				}
			});
		}
		if (Build.VERSION.SDK_INT >= 26) {
        	ApiCompat.allowTouchscreenFocus(MainActivity.this);
        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		if (Build.VERSION.SDK_INT >= 11) {
			ApiCompat.showMenuItemIfRoom(menu.findItem(R.id.action_buy));
		}
		return true;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dialog != null) {
			dialog.dismiss();
		}
		// A player still playing releases itself when it completes.
		if (!playbackFinished && !mediaPlayer.isPlaying()) {
			mediaPlayer.release();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
	    int id = item.getItemId();
	    if (id == R.id.miAbout) {
	    	startActivity(new Intent(this, AboutActivity.class));
	    }
        else if (id == R.id.miSettings) {
        	startActivity(new Intent(this, SettingsActivity.class));
        }
        else if (id == R.id.action_buy) {
        	try {
            	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.storeLink))));
            } catch (Exception e) {
            	Toast.makeText(this, getString(R.string.storeLink), Toast.LENGTH_LONG).show();
            }
        }
		else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
    public void onPause() {
        // Unregister sensor listener
		if (sensorManager != null) {
			sensorManager.unregisterListener(shakeDetector);
		}
        super.onPause();
    }

	@Override
	public void onResume() {
	    super.onResume();
	    // SettingsActivity sets "langChange". The flag is cleared before restarting so the restart
	    // happens only once, and the new instance loads strings in the new language.
	    if (prefs.getBoolean("langChange", false)) {
			SharedPreferences.Editor e = prefs.edit().putBoolean("langChange", false);
			if (Build.VERSION.SDK_INT >= 9) {
	        	ApiCompat.applyEdits(e);
			}
			else {
				e.commit();
			}
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
	    if (hasAccelerometer) {
	    	// Refresh sensor sensitivity
	    	sensitivity = prefs.getString("sensitivity", "3");
	    	shakeDetector.setSensitivity(Integer.parseInt(sensitivity));
	    	// Pairs with the unregister call in onPause. SENSOR_DELAY_UI sets the delivery rate.
	    	sensorManager.registerListener(shakeDetector, accelerometer, SensorManager.SENSOR_DELAY_UI);
	    }
	    // Refresh volume
	    try {
	    	mediaPlayer.setVolume((float)prefs.getInt("volume", 5) / 5, (float)prefs.getInt("volume", 5) / 5);
		} catch (IllegalStateException e) {
			// Media player has been released
		}
	    ActivityHelper.applyOrientation(this, prefs);
	}
}
