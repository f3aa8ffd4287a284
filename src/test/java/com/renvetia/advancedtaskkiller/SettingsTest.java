/*
 * Covers the main screen's options overlay and the settings screen it opens. Each setting's effect
 * is checked once the main screen resumes: the security level widens the list to system apps, the
 * notification switch removes or reposts the status notification, and the auto-kill frequency
 * schedules or cancels a repeating alarm. The boot tests show that a boot broadcast produces the
 * same notification and alarm from stored preferences. Tests that open settings more than once
 * keep one main-screen controller, so each return resumes the same screen.
 */
package com.renvetia.advancedtaskkiller;

import static com.renvetia.advancedtaskkiller.ShadowDeviceActivityManager.runApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class SettingsTest extends DeviceHost {
	Application app = RuntimeEnvironment.getApplication();
	ActivityController<MainActivity> main;
	PrefsActivity prefs;

	@Before
	public void runApps() {
		runApp("com.example.mail", "Mail", false, 30720);
		runApp("com.android.phone", "Phone", true, 10240);
	}

	private void openSettings() {
		// Started only on the first call, so later calls reopen settings from the same main
		// screen.
		if (main == null) {
			main = start();
		}
		prefs = openOption(main, R.id.mainActivity_menu_settings, PrefsActivity.class);
	}

	private void back() {
		// Back closes settings, then the main screen is restarted and resumed, where the tests
		// look for each setting's effect.
		prefs.onBackPressed();
		backTo(main);
	}

	private NotificationManager notifications() {
		return app.getSystemService(NotificationManager.class);
	}

	@Test
	public void optionsOverlayOpensEachEntry() {
		MainActivity activity = launch();
		View overlay = activity.findViewById(R.id.mainActivity_menu);
		activity.findViewById(R.id.mainActivity_optionBtn).performClick();
		assertEquals(View.VISIBLE, overlay.getVisibility());
		overlay.performClick();
		assertEquals(View.GONE, overlay.getVisibility());

		// A full menu-key press, down then up, opens the overlay just as the option button does.
		activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertEquals(View.VISIBLE, overlay.getVisibility());
		activity.onBackPressed();
		assertEquals(View.GONE, overlay.getVisibility());

		activity.findViewById(R.id.mainActivity_optionBtn).performClick();
		activity.findViewById(R.id.mainActivity_menu_ignorelist).performClick();
		idle();
		assertEquals(View.GONE, overlay.getVisibility());
		assertEquals(IgnoreList.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.mainActivity_menu_rate).performClick();
		// The rate entry opens a store page for com.example.moreapps, not the page for this app
		// that the rate prompt opens.
		assertEquals("market://details?id=com.example.moreapps", shadowOf(activity).getNextStartedActivity().getDataString());
		activity.findViewById(R.id.mainActivity_menu_exit).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void lowSecurityLevelShowsSystemAppsOnReturn() {
		openSettings();
		// At the default security level the system app Phone is not listed.
		assertEquals(Arrays.asList("Mail 30mb [x]"), rows(main.get()));
		((ListPreference) prefs.findPreference("security_level")).setValue("Low");
		back();
		assertEquals(Arrays.asList("Mail 30mb [x]", "Phone 10mb [x]"), rows(main.get()));
	}

	@Test
	public void notificationSettingRemovesAndPostsIt() {
		openSettings();
		((CheckBoxPreference) prefs.findPreference("show_Notification")).setChecked(false);
		back();
		assertNull(shadowOf(notifications()).getNotification(Project_Application.NOTIFICATION_ID));

		openSettings();
		((CheckBoxPreference) prefs.findPreference("show_Notification")).setChecked(true);
		back();
		// The reposted notification's tap intent targets MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(shadowOf(notifications()).getNotification(Project_Application.NOTIFICATION_ID).contentIntent)
				.getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void frequencySchedulesAlarmThatKillsAndOffCancelsIt() throws Exception {
		openSettings();
		((ListPreference) prefs.findPreference("autokill_frequency")).setValue("15");
		back();
		ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		// "15" is read as minutes: 15 × 60 × 1000 = 900000 ms between alarms.
		assertEquals(15 * 60 * 1000, alarm.getIntervalMs());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Next Auto-Kill will run at "));

		// Sending the alarm's PendingIntent as the alarm would shows that an auto-kill starts
		// Widget_Response_Activity.
		alarm.operation.send();
		idle();
		assertEquals(Widget_Response_Activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		openSettings();
		((ListPreference) prefs.findPreference("autokill_frequency")).setValue("0");
		back();
		// "0" turns auto-kill off and cancels the same PendingIntent that was scheduled.
		assertTrue(shadowOf(alarm.operation).isCanceled());
	}

	@Test
	public void bootPostsNotificationAndSchedulesAlarmFromSettings() {
		// The frequency is stored before the broadcast, because on boot it comes from the default
		// preferences and no settings screen is involved.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("autokill_frequency", "30").commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertNotNull(shadowOf(notifications()).getNotification(Project_Application.NOTIFICATION_ID));
		assertEquals(30 * 60 * 1000, shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().getIntervalMs());
	}

	@Test
	public void bootSetsNoAlarmWhenFrequencyIsOff() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertNotNull(shadowOf(notifications()).getNotification(Project_Application.NOTIFICATION_ID));
		// With no stored frequency the notification is still posted, but no alarm is set.
		assertNull(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
	}
}
