package com.renvetia.advancedtaskkiller;

import static com.renvetia.advancedtaskkiller.ShadowDeviceActivityManager.runApp;

import org.junit.Test;

/**
 * Starts the app on a simulated device and prints its main screen. Not a test: run it with
 * mvn -q test -Dtest=MainScreenExample (see README.md).
 */
public class MainScreenExample extends DeviceHost {
	@Test
	public void showMainScreen() {
		// A few apps running on the device: one with two processes, one a system app.
		runApp("com.example.browser", "Browser", false, 40960, 20480);
		runApp("com.example.mail", "Mail", false, 30720);
		runApp("com.example.music", "Music", false, 51200);
		runApp("com.android.phone", "Phone", true, 10240);

		MainActivity activity = launch();

		System.out.println(text(activity, R.id.mainActivity_status));
		for (String row : rows(activity)) {
			System.out.println("  " + row);
		}
		System.out.println(text(activity, R.id.mainActivity_infoTextView));
	}
}
