/*
 * Checks the main screen on a device running five apps besides this one. The tests cover which
 * apps are listed and how their memory is summed, the row and select-all checkboxes, and killing
 * the checked apps with the figures that change. They also cover the refresh and sort buttons.
 * Browser, Mail and Store are listed, although Store is a system app; Phone and Play services are
 * not.
 */
package com.renvetia.advancedtaskkiller;

import static com.renvetia.advancedtaskkiller.ShadowDeviceActivityManager.runApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

public class MainActivityTest extends DeviceHost {
	@Before
	public void runApps() {
		runApp("com.example.mail", "Mail", false, 30720);
		// Browser runs two processes, 40960 and 20480 kB; its row shows their sum, 61440 kB, as
		// 60mb.
		runApp("com.example.browser", "Browser", false, 40960, 20480);
		runApp("com.google.android.gms", "Play services", false, 4096);
		runApp("com.android.phone", "Phone", true, 10240);
		runApp("com.android.vending", "Store", true, 15360);
	}

	@Test
	public void launchListsRunningAppsCheckedAndSortedByName() {
		MainActivity activity = launch();

		assertEquals(Arrays.asList("Browser 60mb [x]", "Mail 30mb [x]", "Store 15mb [x]"), rows(activity));
		assertEquals("3 running tasks sorted by Name", text(activity, R.id.mainActivity_status));
		// 700Mb is the free memory that DeviceHost's clear() sets; launching ends nothing.
		assertEquals("700Mb free", text(activity, R.id.mainActivity_infoTextView));
		assertEquals(View.GONE, activity.findViewById(R.id.mainActivity_menu).getVisibility());
		NotificationManager notifications = activity.getSystemService(NotificationManager.class);
		assertNotNull(shadowOf(notifications).getNotification(Project_Application.NOTIFICATION_ID));
	}

	@Test
	public void tapsToggleRowsAndSelectAll() {
		MainActivity activity = launch();
		ListView list = activity.findViewById(R.id.mainActivity_ListView);
		CheckBox selectAll = activity.findViewById(R.id.mainActivity_selectAll);

		list.performItemClick(null, 1, 0);
		assertEquals(Arrays.asList("Browser 60mb [x]", "Mail 30mb [ ]", "Store 15mb [x]"), rows(activity));
		// Select-all goes unchecked as soon as any one row is unchecked.
		assertFalse(selectAll.isChecked());

		selectAll.performClick();
		assertEquals(Arrays.asList("Browser 60mb [x]", "Mail 30mb [x]", "Store 15mb [x]"), rows(activity));
		selectAll.performClick();
		assertEquals(Arrays.asList("Browser 60mb [ ]", "Mail 30mb [ ]", "Store 15mb [ ]"), rows(activity));
		list.performItemClick(null, 0, 0);
		assertEquals(Arrays.asList("Browser 60mb [x]", "Mail 30mb [ ]", "Store 15mb [ ]"), rows(activity));
	}

	@Test
	public void killEndsCheckedAppsAndUpdatesScreen() {
		MainActivity activity = launch();
		ListView list = activity.findViewById(R.id.mainActivity_ListView);
		// Row 1 is Mail; unchecking it leaves Browser and Store to kill.
		list.performItemClick(null, 1, 0);

		activity.findViewById(R.id.mainActivity_stopBtn).performClick();
		idle();
		// Store's package is ended before Browser's, so the kill does not follow row order.
		assertEquals(Arrays.asList("com.android.vending", "com.example.browser"), ShadowDeviceActivityManager.killed);
		assertEquals(Arrays.asList("Mail 30mb [ ]"), rows(activity));
		assertEquals("1 running tasks sorted by Name", text(activity, R.id.mainActivity_status));
		// Free memory grows by what the ended processes held: 700 + 60 for Browser + 15 for Store
		// gives 775.
		assertEquals("775Mb free", text(activity, R.id.mainActivity_infoTextView));

		list.performItemClick(null, 0, 0);
		activity.findViewById(R.id.mainActivity_stopBtn).performClick();
		// This status is read with no idle() after the click, unlike after the first kill.
		assertEquals("No running task", text(activity, R.id.mainActivity_status));
		assertFalse(activity.findViewById(R.id.mainActivity_stopBtn).isEnabled());
		assertFalse(activity.findViewById(R.id.mainActivity_sortBtn).isEnabled());
		assertFalse(activity.findViewById(R.id.mainActivity_selectAll).isEnabled());
	}

	@Test
	public void refreshRescansAndSortToggles() {
		MainActivity activity = launch();
		// Alarm starts after launch, so only a rescan can list it; at 102400 kB it shows as 100mb.
		runApp("com.example.aaa", "Alarm", false, 102400);

		activity.findViewById(R.id.mainActivity_refreshBtn).performClick();
		// The scan has run; the shown list changes only when its result reaches the UI thread.
		assertEquals(Arrays.asList("Browser 60mb [x]", "Mail 30mb [x]", "Store 15mb [x]"), rows(activity));
		idle();
		assertEquals("4 running tasks sorted by Name", text(activity, R.id.mainActivity_status));

		activity.findViewById(R.id.mainActivity_sortBtn).performClick();
		assertEquals("4 running tasks sorted by Memory", text(activity, R.id.mainActivity_status));
		// Memory sort is largest first.
		assertEquals(Arrays.asList("Alarm 100mb [x]", "Browser 60mb [x]", "Mail 30mb [x]", "Store 15mb [x]"), rows(activity));
		activity.findViewById(R.id.mainActivity_sortBtn).performClick();
		assertEquals("4 running tasks sorted by Name", text(activity, R.id.mainActivity_status));
		// Sorting by name again puts Alarm ahead of Browser.
		assertEquals("Alarm 100mb [x]", rows(activity).get(0));
		assertTrue(activity.findViewById(R.id.mainActivity_stopBtn).isEnabled());
	}
}
