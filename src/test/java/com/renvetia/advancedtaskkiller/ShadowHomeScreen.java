package com.renvetia.advancedtaskkiller;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The home screen's part that Robolectric leaves out: an update pushed by provider name reaches
 * each of that provider's widgets.
 */
@Implements(AppWidgetManager.class)
public class ShadowHomeScreen extends ShadowAppWidgetManager {
	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
