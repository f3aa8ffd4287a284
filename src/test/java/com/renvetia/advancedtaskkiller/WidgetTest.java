/*
 * Tests the home-screen widget and the kill it starts. The widget's Kill button starts
 * Widget_Response_Activity with its widget id. That activity ends every listed package except the
 * ignored one, the system app Phone, Play services and this app, then reports by toast and
 * finishes.
 */
package com.renvetia.advancedtaskkiller;

import static com.renvetia.advancedtaskkiller.ShadowDeviceActivityManager.runApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * ShadowHomeScreen makes updates that the provider pushes by name reach the widget created below.
 */
@Config(shadows = ShadowHomeScreen.class)
public class WidgetTest extends DeviceHost {
	Application app = RuntimeEnvironment.getApplication();

	@Test
	public void widgetButtonStartsTheKill() {
		Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName());
		// The first receiver the manifest gives for APPWIDGET_UPDATE in this package is
		// taskKillerWidget.
		assertEquals(taskKillerWidget.class.getName(), app.getPackageManager().queryBroadcastReceivers(update, 0).get(0).activityInfo.name);
		ShadowHomeScreen home = (ShadowHomeScreen) shadowOf(AppWidgetManager.getInstance(app));
		int widget = home.createWidget(taskKillerWidget.class, R.layout.widget_layout);

		Button button = home.getViewFor(widget).findViewById(R.id.widget_Button);
		assertEquals("Kill", button.getText().toString());
		button.performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Widget_Response_Activity.class.getName(), started.getComponent().getClassName());
		assertEquals(widget, started.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
	}

	@Test
	public void killScreenKillsAllButIgnoredSystemAndOwnApps() {
		runApp("com.example.mail", "Mail", false, 30720);
		runApp("com.example.browser", "Browser", false, 40960, 20480);
		runApp("com.example.music", "Music", false, 51200);
		runApp("com.android.phone", "Phone", true, 10240);
		runApp("com.android.vending", "Store", true, 15360);
		runApp("com.google.android.gms", "Play services", false, 4096);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ignoreList", "com.example.music").commit();

		Widget_Response_Activity activity = Robolectric.buildActivity(Widget_Response_Activity.class).setup().get();
		// Packages end in the order they were started, and Store is ended although it is a system
		// app.
		assertEquals(Arrays.asList("com.example.mail", "com.example.browser", "com.android.vending"), ShadowDeviceActivityManager.killed);
		// Free memory: 700 + 30 for Mail + 60 for Browser's two processes + 15 for Store = 805; 3
		// is the number of packages ended.
		assertEquals("3 processes killed, 805Mb memory now available", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}
}
