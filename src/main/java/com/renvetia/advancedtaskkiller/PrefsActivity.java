/*
 * Shows the settings screen and applies changed settings when the user leaves with back. It flags
 * a security level change for the rest of the app, creates or removes the ongoing notification,
 * and reschedules the repeating auto-kill broadcast. onCreate records the security level on entry
 * so that onBackPressed can compare against it. Both methods load the default shared preferences
 * into Project_Application.appPrefs.
 */
package com.renvetia.advancedtaskkiller;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.util.Calendar;

public class PrefsActivity extends PreferenceActivity {
	String sec_level;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        Project_Application.appPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Snapshot of the level when the screen opens. Its default of "High" matches the default
        // used in the later comparison.
        sec_level = Project_Application.appPrefs.getString("security_level", "High");
    }
	@Override
	public void onBackPressed() { 
		super.onBackPressed();
		Intent notificationIntent = new Intent(this, MainActivity.class);
		// FLAG_NO_CREATE returns the existing PendingIntent with request code NOTIFICATION_ID, or null
		// if there is none. It never creates one.
		PendingIntent notificationPendingIntent = PendingIntent.getActivity(this, Project_Application.NOTIFICATION_ID, notificationIntent, PendingIntent.FLAG_NO_CREATE);
		
		Project_Application.appPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The comparison ignores case, so a change in letter case alone is not treated as a new
		// level.
		if (!Project_Application.appPrefs.getString("security_level", "High").equalsIgnoreCase(sec_level)){
			Project_Application.securityLevelChanged = true;
		}
		Boolean show_Notification = Project_Application.appPrefs.getBoolean("show_Notification", true);
		
		
		// When the setting is on, any existing pending intent is cancelled and the notification is
		// created again. When it is off, the notification and its pending intent are removed only
		// if one exists.
		if (show_Notification){
			if (notificationPendingIntent != null) {
				notificationPendingIntent.cancel();
			}		    
			Project_Application.createNotification(Project_Application.app_Name, "Open Advanced Task Killer", true, this);
			
		}
		else{
			if (notificationPendingIntent != null) {
				Project_Application.mNotificationManager.cancel(Project_Application.NOTIFICATION_ID);
				notificationPendingIntent.cancel();
			}
			
			
		}
		
		final String frequency = Project_Application.appPrefs.getString("autokill_frequency", "0");
		long autokill_frequency = Long.valueOf(frequency);
		Calendar cal = Calendar.getInstance();
		
		Intent alarmIntent = new Intent(this, AlaramReceiver.class);
		alarmIntent.setAction("com.renvetia.advancedtaskkiller.alaram");
		// Uses the same action, target and request code as the alarm scheduled below, so
		// FLAG_NO_CREATE finds a previously set alarm, which is cancelled before any reschedule.
		PendingIntent existingAlarm = PendingIntent.getBroadcast(this, 0, alarmIntent, PendingIntent.FLAG_NO_CREATE);
		boolean alarmUp = (existingAlarm != null);	
		if (alarmUp){
			existingAlarm.cancel();
		}
		// The frequency is in minutes, and "0" means no alarm. For "30", the first broadcast fires
		// 1,800,000 ms from now and repeats at that interval, on wall-clock time that wakes the
		// device.
		if (autokill_frequency != 0){
			PendingIntent pintent = PendingIntent.getBroadcast(this, 0, alarmIntent, 0);
			AlarmManager alarm = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
			alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis()+(60*autokill_frequency*1000), 60*autokill_frequency*1000, pintent);
			Toast.makeText(getApplicationContext(), "Next Auto-Kill will run at " + Project_Application.getDate(cal.getTimeInMillis()+(60*autokill_frequency*1000),"dd/MM/yyyy hh:mm:ss"), Toast.LENGTH_SHORT).show();
		}	
	    
	} 
}
