/*
 * Shows the about screen. It applies the saved language, then the light theme unless the system is
 * in night mode, then shows the version text and a website button. When no app can open the link,
 * the button is hidden and plain text is shown in its place.
 */
package com.norriren.whippedlite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AboutActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SharedPreferences prefs = getSharedPreferences("settings", MODE_PRIVATE);
		ActivityHelper.applyLanguage(this, prefs, R.string.about);
		// The theme is set before super.onCreate so the window is built with it. The night-mode
		// check needs API 8, so older devices always get the light theme.
		if (!(Build.VERSION.SDK_INT >= 8 && ApiCompat.isNightMode(getResources().getConfiguration()))) {
			setTheme(R.style.AppThemeLight);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		ActivityHelper.applyOrientation(this, prefs);

		((TextView)findViewById(R.id.txtVersion)).setText(getString(R.string.version,"1.6"));
	    Button site = findViewById(R.id.btnWebsite);
	    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.ojanenSite)));
	    if (intent.resolveActivity(getPackageManager()) == null) {
	    	site.setVisibility(View.GONE);
	    	findViewById(R.id.txtWebsite).setVisibility(View.VISIBLE);
	    }
	    else {
	    	site.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					startActivity(intent);
				}
			});
		}
	    if (Build.VERSION.SDK_INT >= 26) {
	    	ApiCompat.allowTouchscreenFocus(AboutActivity.this);
	    }
	}
}
