/*
 * Robolectric tests for the About screen. They cover the version text and whether the site shows
 * as a button or as plain text, which depends on whether any activity can view http(s) links. They
 * also cover the restart the screen performs when the saved volume changes between focus gains.
 * Each test builds its own AboutActivity and touches settings through the Device helpers.
 */
package com.norriren.whippedlite;

import static com.norriren.whippedlite.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Test
	public void showsVersionAndOpensSiteWithBrowser() {
		// Registers a fake browser with a VIEW filter for http and https so the site link
		// resolves; the next test shows that without a match the button is hidden.
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(browser);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("http");
		filter.addDataScheme("https");
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(browser, filter);

		AboutActivity a = Robolectric.setupActivity(AboutActivity.class);
		assertEquals("Version 1.6", ((TextView) a.findViewById(R.id.txtVersion)).getText().toString());
		// With a browser present the plain site text is hidden and the button is the only way to
		// the site.
		assertEquals(View.GONE, a.findViewById(R.id.txtWebsite).getVisibility());
		a.findViewById(R.id.btnWebsite).performClick();
		// The click must start a VIEW intent whose data is exactly the site string, parsed the
		// same way.
		assertEquals(Uri.parse(a.getString(R.string.ojanenSite)), shadowOf(a).getNextStartedActivity().getData());
	}

	@Test
	public void showsPlainSiteWithoutBrowser() {
		// No browser is registered here, so nothing can open the link and the screen falls back to
		// plain text.
		AboutActivity a = Robolectric.setupActivity(AboutActivity.class);
		assertEquals(View.GONE, a.findViewById(R.id.btnWebsite).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.txtWebsite).getVisibility());
	}

	@Test
	public void restartsOnFocusAfterVolumeChanged() {
		ActivityController<AboutActivity> c = Robolectric.buildActivity(AboutActivity.class).setup();
		// A first focus gain with settings unchanged starts nothing.
		c.windowFocusChanged(true);
		assertNull(shadowOf(c.get()).getNextStartedActivity());
		// Changing the saved volume, then losing and regaining focus, makes the screen start a
		// fresh AboutActivity and finish itself.
		prefs().edit().putInt("volume", 2).commit();
		c.windowFocusChanged(false).windowFocusChanged(true);
		assertEquals(AboutActivity.class.getName(), nextStarted(c.get()));
		assertTrue(c.get().isFinishing());
	}
}
