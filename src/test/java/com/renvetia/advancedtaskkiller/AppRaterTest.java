/*
 * Checks the rate prompt that follows a kill on the main screen. It appears on the first kill,
 * Later closes it without starting anything, and Rate now opens this app's store page. A second
 * kill shows no prompt, and none appears while the device has no active network.
 */
package com.renvetia.advancedtaskkiller;

import static com.renvetia.advancedtaskkiller.ShadowDeviceActivityManager.runApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AppRaterTest extends DeviceHost {
	MainActivity activity;

	@Before
	public void launchWithTwoApps() {
		runApp("com.example.mail", "Mail", false, 30720);
		runApp("com.example.browser", "Browser", false, 40960);
		activity = launch();
		// Keep Mail for a second kill.
		activity.<ListView>findViewById(R.id.mainActivity_ListView).performItemClick(null, 1, 0);
		// Drops dialogs recorded during launch, so getLatestDialog can only return one raised by a
		// kill.
		ShadowDialog.reset();
	}

	private void kill() {
		activity.findViewById(R.id.mainActivity_stopBtn).performClick();
		idle();
	}

	@Test
	public void promptShowsOnceAndLaterClosesIt() {
		kill();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		prompt.findViewById(R.id.ratelaterBtn).performClick();
		assertFalse(prompt.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		ShadowDialog.reset();
		// After the first kill only Mail remains, at row 0 and still unchecked; this tap checks it
		// so the second kill ends it.
		activity.<ListView>findViewById(R.id.mainActivity_ListView).performItemClick(null, 0, 0);
		kill();
		assertEquals("No running task", text(activity, R.id.mainActivity_status));
		// Null here means the prompt was not raised again.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void rateNowOpensThisAppsStorePage() {
		kill();
		Dialog prompt = ShadowDialog.getLatestDialog();
		prompt.findViewById(R.id.rateNowBtn).performClick();
		assertFalse(prompt.isShowing());
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.renvetia.advancedtaskkiller", store.getDataString());
	}

	@Test
	public void noPromptWithoutNetwork() {
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		kill();
		assertNull(ShadowDialog.getLatestDialog());
	}
}
