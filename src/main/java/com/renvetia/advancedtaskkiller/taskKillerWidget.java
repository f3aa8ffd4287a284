/*
 * Home-screen widget provider whose button opens Widget_Response_Activity, which kills background
 * processes and closes. onUpdate pushes the layout, builds a PendingIntent carrying the first
 * widget id, attaches it to the button, and pushes the views again. Updates are addressed through
 * the provider's ComponentName, so every instance gets the same views and click intent.
 */
package com.renvetia.advancedtaskkiller;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class taskKillerWidget extends AppWidgetProvider 
{
	public static String ACTION_Kill_PROCESS = "Call_Activity";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) 
	{
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
	    ComponentName thisWidget = new ComponentName(context, taskKillerWidget.class);
	    appWidgetManager.updateAppWidget(thisWidget, remoteViews);
		
		Intent intent = new Intent(context, Widget_Response_Activity.class);
		intent.setAction(ACTION_Kill_PROCESS);
		// Only the first id is attached; an empty appWidgetIds array would throw
		// ArrayIndexOutOfBoundsException here.
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[0]);
		// With request code 0 and FLAG_UPDATE_CURRENT a matching PendingIntent is kept but its
		// extras are replaced by this intent's.
		PendingIntent killPendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// Launch the kill activity when the widget button is clicked
		remoteViews.setOnClickPendingIntent(R.id.widget_Button, killPendingIntent);
	      
    	// Push update for this widget to the home screen
	    appWidgetManager.updateAppWidget(thisWidget, remoteViews);	
	}
}
