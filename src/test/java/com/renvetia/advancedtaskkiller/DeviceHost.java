package com.renvetia.advancedtaskkiller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's part for the example and the tests: a simulated device with only this app running,
 * screens started as the system starts them, and what a screen shows read back as text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceActivityManager.class)
public abstract class DeviceHost {
	@Before
	public void startDevice() {
		ShadowDeviceActivityManager.clear();
		// The screens' loads run in step, their results wait for idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Starts the main screen as the launcher does and lets its load finish. */
	static MainActivity launch() {
		return start().get();
	}

	static ActivityController<MainActivity> start() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launcher).setup();
		idle();
		return main;
	}

	/** Opens an entry of the main screen's options overlay; the main screen goes to the back. */
	static <T extends Activity> T openOption(ActivityController<MainActivity> main, int entry, Class<T> screen) {
		main.get().findViewById(R.id.mainActivity_optionBtn).performClick();
		main.get().findViewById(entry).performClick();
		Intent started = shadowOf(main.get()).getNextStartedActivity();
		main.pause().stop();
		T activity = Robolectric.buildActivity(screen, started).setup().get();
		idle();
		return activity;
	}

	/** Back on the main screen after the screen in front has finished. */
	static void backTo(ActivityController<MainActivity> main) {
		main.restart().start().resume();
		idle();
	}

	/** Long-presses a row of the screen's list and picks an entry of its context menu. */
	static void longPress(Activity activity, int row, int entry) {
		ListView list = activity.findViewById(R.id.mainActivity_ListView);
		list.getChildAt(row).performLongClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(entry);
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Each row of the screen's list as "name memory [x]", [ ] when unchecked. */
	static List<String> rows(Activity activity) {
		ListView list = activity.findViewById(R.id.mainActivity_ListView);
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.listItem_appName)).getText() + " "
					+ ((TextView) row.findViewById(R.id.listItem_appSize)).getText() + " "
					+ (((CheckBox) row.findViewById(R.id.listItem_checkBox)).isChecked() ? "[x]" : "[ ]"));
		}
		return rows;
	}
}
