/*
 * Runs ATKBackgroundService once through Robolectric and checks that it rebuilds
 * Project_Application's shared running-app list from the simulated device, posts or cancels the
 * status notification as the "show_Notification" preference says, and stops itself.
 */
package com.renvetia.advancedtaskkiller;

import static com.renvetia.advancedtaskkiller.ShadowDeviceActivityManager.runApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ATKBackgroundServiceTest extends DeviceHost {
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void runApps() {
		runApp("com.example.mail", "Mail", false, 30720);
		runApp("com.example.browser", "Browser", false, 40960);
	}

	/** Starts the service and answers whether it stopped itself. */
	private boolean startService() {
		// create() and one startCommand run a full start; true means the service then called
		// stopSelf.
		return shadowOf(Robolectric.buildService(ATKBackgroundService.class).create().startCommand(0, 1).get()).isStoppedBySelf();
	}

	/** Project_Application's shared list as "name ignored-flag". */
	private static List<String> sharedList() {
		List<String> apps = new ArrayList<String>();
		for (appDetailsObject app : Project_Application.listofRunningApps) {
			apps.add(app.appName + " " + app.isIgnored);
		}
		return apps;
	}

	@Test
	public void startRescansPostsMissingNotificationAndStops() {
		// The manifest must declare the service for this Intent to resolve.
		assertNotNull(app.getPackageManager().resolveService(new Intent(app, ATKBackgroundService.class), 0));
		assertTrue(startService());
		// Browser precedes Mail although Mail started first, and this app's own process from
		// DeviceHost is absent, so the list is ordered by name and leaves this app out.
		assertEquals(Arrays.asList("Browser false", "Mail false"), sharedList());
		assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(Project_Application.NOTIFICATION_ID));
	}

	@Test
	public void ignoredAppIsFlaggedAndNotificationOffCancelsIt() {
		// Posting the notification beforehand lets the null check below show that the service
		// cancels it, not just that it never posted one.
		Project_Application.createNotification(Project_Application.app_Name, "Open Advanced Task Killer", true, app);
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("ignoreList", "com.example.mail").putBoolean("show_Notification", false).commit();

		assertTrue(startService());
		// The ignored app stays in the list; only its flag turns true.
		assertEquals(Arrays.asList("Browser false", "Mail true"), sharedList());
		assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(Project_Application.NOTIFICATION_ID));
	}
}
