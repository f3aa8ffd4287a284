/*
 * Holds process-wide static state that the app's activities and service share: the default shared
 * preferences, two hard-coded package lists, running-app lists and change flags. onCreate loads
 * the preferences and fills the package lists once per process, before any activity reads them.
 * The static helpers post a notification that opens MainActivity, check whether
 * ATKBackgroundService is running, and check whether that notification's PendingIntent exists. A
 * last helper formats a millisecond time with a given pattern.
 */
package com.renvetia.advancedtaskkiller;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Project_Application extends Application{
	
	/**
	 * Packages that are never offered for killing: this app's own package and one more, checked
	 * with contains by Widget_Response_Activity.
	 */
	static ArrayList<String> listofItemsNottoShow = new ArrayList<String>();
	/**
	 * Packages that stay listed even when the high security level would hide them as system
	 * packages.
	 */
	static ArrayList<String> listofItemstoShow = new ArrayList<String>();

	/**
	 * Set in onCreate; Widget_Response_Activity also reassigns it before reading.
	 */
	static SharedPreferences appPrefs;	
	static NotificationManager mNotificationManager;

	static String app_PackageName = "com.renvetia.advancedtaskkiller" ;
	static String app_Name = "Advanced Task Killer" ;
	
	static ArrayList<appDetailsObject> listofRunningApps = new ArrayList<appDetailsObject>();
	static ArrayList<String> listOfRunningPackages = new ArrayList<String>();

	static boolean ignoreListChanged = false;
	static boolean securityLevelChanged = false;

	/** Both the notification's id and the request code of the PendingIntent that it opens. */
	static final int NOTIFICATION_ID = 19111;
	
	@Override
	public void onCreate() {
		appPrefs = PreferenceManager.getDefaultSharedPreferences(this);		
		// fillHardCodeData appends without clearing, so the lists stay free of duplicates only
		// because it runs once per process here.
		fillHardCodeData();
	}
	
	void fillHardCodeData()
	{
		listofItemsNottoShow.add(app_PackageName);
		listofItemsNottoShow.add("com.google.android.gms");

		listofItemstoShow.add("com.sec.android.widgetapp.dualclock");
		listofItemstoShow.add("com.android.email");		
		listofItemstoShow.add("com.google.android.gm");		
		listofItemstoShow.add("com.google.android.googlequicksearchbox");		
		listofItemstoShow.add("com.google.android.apps.maps");		
		listofItemstoShow.add("com.android.vending");		
	}
	
	// Create new Notification
	public static void createNotification(CharSequence contentTitle, CharSequence contentText, Boolean isPermanent, Context context)
	{

		String ns = Context.NOTIFICATION_SERVICE;
		// Reassigned on every call, so the static field always holds the manager from the latest
		// context passed in.
		mNotificationManager = (NotificationManager) context.getSystemService(ns);

		int icon = R.drawable.icon;
        CharSequence tickerText = contentTitle;
        long when = 0;

        Notification notification = new Notification(icon, tickerText, when);

		Intent notificationIntent = new Intent(context, MainActivity.class);
		// Uses the same request code and intent target as isNotificationVisible, so that method
		// looks up exactly this PendingIntent; flags 0 reuses a matching one if it exists.
		PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, notificationIntent, 0);
   
		// Change the flags of notification
		if(isPermanent)
		{   notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR; } 
		else 
		{	notification.flags = 0; } 
		   
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		// Posting with the fixed id replaces any earlier notification from this method instead of
		// adding a second one.
		mNotificationManager.notify(NOTIFICATION_ID, notification);		
	}

	public static boolean isBackgroundServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    // Integer.MAX_VALUE puts no practical limit on how many running services are returned.
	    List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(Integer.MAX_VALUE);
	    for (ActivityManager.RunningServiceInfo service : serviceList) {
	    	ComponentName serviceName = service.service;
	    	// Matches on class name only, so the service counts as running whatever package
	    	// reports it.
	    	if(serviceName.getClassName().equals(ATKBackgroundService.class.getName())){
	    		return true;
	    	}
	    }
	    return false;
	}
	
	// Verify if the notification's pending intent currently exists
	public static boolean isNotificationVisible(Context context) {		
		Intent notificationIntent = new Intent(context, MainActivity.class);
		// FLAG_NO_CREATE makes the call return null instead of creating a PendingIntent, so this
		// is true only when one matching createNotification's already exists.
		PendingIntent notificationPendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID,	notificationIntent, PendingIntent.FLAG_NO_CREATE);
		return notificationPendingIntent != null;
	}
	
	/**
	 * Throws IllegalArgumentException for an invalid pattern; the result uses the device's default
	 * time zone and locale.
	 */
	public static String getDate(long milliSeconds, String dateFormat)
	{
	    // Create a DateFormatter object for displaying date in specified format.
	    DateFormat formatter = new SimpleDateFormat(dateFormat);

	    // Create a calendar object that will convert the date and time value in milliseconds to date.
	     Calendar calendar = Calendar.getInstance();
	     calendar.setTimeInMillis(milliSeconds);
	     return formatter.format(calendar.getTime());
	}
	
	
}
