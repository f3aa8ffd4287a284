/*
 * Exercises the two ways an app enters and leaves the "ignoreList" preference: the main screen's
 * per-row context menu and the IgnoreList screen. IgnoreList reuses the main screen's view ids for
 * its list, status, stop, select-all and sort controls. Sorted by name, the three apps started
 * before each test are Browser, Mail and Music, which is where the row indices below point.
 */
package com.renvetia.advancedtaskkiller;

import static com.renvetia.advancedtaskkiller.ShadowDeviceActivityManager.runApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

public class IgnoreListTest extends DeviceHost {
	/**
	 * Positions of the entries in the main screen's row context menu, passed to longPress as the
	 * item to click.
	 */
	static final int KILL = 0, DETAILS = 1, IGNORE = 2, UNINSTALL = 3;

	@Before
	public void runApps() {
		runApp("com.example.mail", "Mail", false, 30720);
		runApp("com.example.browser", "Browser", false, 40960);
		runApp("com.example.music", "Music", false, 71680);
	}

	private static String ignoreList(Activity activity) {
		return PreferenceManager.getDefaultSharedPreferences(activity).getString("ignoreList", "");
	}

	private static Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void rowMenuKillsShowsDetailsAndUninstalls() {
		MainActivity activity = launch();
		longPress(activity, 0, KILL);
		assertEquals(Arrays.asList("com.example.browser"), ShadowDeviceActivityManager.killed);
		// Memory shows in whole mb: Music's 71680 kB over 1024 is 70, and Mail's 30720 is 30.
		assertEquals(Arrays.asList("Mail 30mb [x]", "Music 70mb [x]"), rows(activity));

		// After the kill Mail is row 0 and Music row 1, so this opens Music's system details page.
		longPress(activity, 1, DETAILS);
		Intent details = started(activity);
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals("package:com.example.music", details.getDataString());

		longPress(activity, 0, UNINSTALL);
		Intent uninstall = started(activity);
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.example.mail", uninstall.getDataString());
		assertEquals(Arrays.asList("Music 70mb [x]"), rows(activity));
	}

	@Test
	public void ignoredAppStaysOutAfterRefresh() {
		MainActivity activity = launch();
		longPress(activity, 0, IGNORE);
		assertEquals("com.example.browser", ignoreList(activity));
		assertEquals(Arrays.asList("Mail 30mb [x]", "Music 70mb [x]"), rows(activity));

		// Refresh rescans the device, where Browser is still running; the stored ignore list keeps
		// it out of both the rows and the count.
		activity.findViewById(R.id.mainActivity_refreshBtn).performClick();
		idle();
		assertEquals(Arrays.asList("Mail 30mb [x]", "Music 70mb [x]"), rows(activity));
		assertEquals("2 running tasks sorted by Name", text(activity, R.id.mainActivity_status));
	}

	@Test
	public void emptyIgnoreListDisablesControls() {
		IgnoreList ignored = openOption(start(), R.id.mainActivity_menu_ignorelist, IgnoreList.class);
		assertEquals("No item in ignore list", text(ignored, R.id.mainActivity_status));
		assertFalse(ignored.findViewById(R.id.mainActivity_stopBtn).isEnabled());
		assertFalse(ignored.findViewById(R.id.mainActivity_selectAll).isEnabled());
		assertFalse(ignored.findViewById(R.id.mainActivity_sortBtn).isEnabled());
	}

	/** Ignores Music and Browser from the main screen's row menu, then opens the ignore list. */
	private IgnoreList ignoreTwoAndOpenList(ActivityController<MainActivity> main) {
		// Row 2 is ignored before row 0 because removing a row shifts the ones below it: ignoring
		// Browser first would move Music up to row 1.
		longPress(main.get(), 2, IGNORE);
		longPress(main.get(), 0, IGNORE);
		return openOption(main, R.id.mainActivity_menu_ignorelist, IgnoreList.class);
	}

	@Test
	public void checkedAppsLeaveTheIgnoreList() {
		ActivityController<MainActivity> main = start();
		IgnoreList ignored = ignoreTwoAndOpenList(main);
		assertEquals(Arrays.asList("Browser 40mb [x]", "Music 70mb [x]"), rows(ignored));
		assertEquals("2 item sorted by Name", text(ignored, R.id.mainActivity_status));
		ignored.findViewById(R.id.mainActivity_sortBtn).performClick();
		// Memory sort puts the larger app first, Music at 70mb before Browser at 40mb.
		assertEquals(Arrays.asList("Music 70mb [x]", "Browser 40mb [x]"), rows(ignored));
		assertEquals("2 item sorted by Memory", text(ignored, R.id.mainActivity_status));

		// Unchecks Music, so stop acts only on Browser; on this screen it takes checked apps out
		// of the ignore list instead of killing them.
		ignored.<ListView>findViewById(R.id.mainActivity_ListView).performItemClick(null, 0, 0);
		ignored.findViewById(R.id.mainActivity_stopBtn).performClick();
		assertEquals("com.example.music", ignoreList(ignored));
		assertEquals(Arrays.asList("Music 70mb [ ]"), rows(ignored));

		ignored.finish();
		backTo(main);
		// Back on the main screen Browser is listed again beside Mail, while Music, still ignored,
		// is left out.
		assertEquals(Arrays.asList("Browser 40mb [x]", "Mail 30mb [x]"), rows(main.get()));
	}

	@Test
	public void ignoreListRowMenuShowsDetailsAndRemovesOne() {
		IgnoreList ignored = ignoreTwoAndOpenList(start());
		// The ignore list's row menu has its own entries: 0 opens details, here for Music at row
		// 1, and 1 removes the row's app from the list, here Browser at row 0.
		longPress(ignored, 1, 0);
		assertEquals("package:com.example.music", started(ignored).getDataString());
		longPress(ignored, 0, 1);
		assertEquals("com.example.music", ignoreList(ignored));
		assertEquals(Arrays.asList("Music 70mb [x]"), rows(ignored));
		assertEquals("1 item sorted by Name", text(ignored, R.id.mainActivity_status));
	}
}
