package com.renvetia.advancedtaskkiller;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.util.Calendar;

public class Broadcastreceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        Intent notificationIntent = new Intent(context, MainActivity.class);
        PendingIntent notificationPendingIntent = PendingIntent.getActivity(context, Project_Application.NOTIFICATION_ID, notificationIntent, 
        		PendingIntent.FLAG_NO_CREATE);
       //Checking Intent is already present on System 
         Project_Application.appPrefs=PreferenceManager.getDefaultSharedPreferences(context);
        if(Project_Application.appPrefs.getBoolean("show_Notification",true)){
       	    //if true then show notification. 
       	    if(notificationPendingIntent==null){
       	    	Project_Application.createNotification(Project_Application.app_Name,"Open Advanced Task Killer",true,context);
       	    }
       }else{
       	   //if this is false then cancel notification
       	   if(notificationPendingIntent!=null){
       		  Project_Application.mNotificationManager.cancel(Project_Application.NOTIFICATION_ID);
       	   	  notificationPendingIntent.cancel();
       	   }       	   
       }
        //alarm code.
        // The frequency is stored as a string of minutes; "0" means no auto-kill alarm, and a
        // non-numeric value makes Long.valueOf throw.
        long autokill_frequency=Long.valueOf(Project_Application.appPrefs.getString("autokill_frequency","0"));
	     // Set the alarm here.
		Calendar cal = Calendar.getInstance(); 
		Intent alarmIntent = new Intent(context, AlaramReceiver.class);
		alarmIntent.setAction("com.renvetia.advancedtaskkiller.alaram");
		// The same action and request code 0 find any alarm set earlier, which is cancelled so
		// only one repeating alarm is left.
		PendingIntent existingAlarm = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_NO_CREATE);
		if(existingAlarm!=null){
			existingAlarm.cancel();
		}
		if(autokill_frequency!=0L){
			PendingIntent pintent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
			AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			// The first run comes one interval from now and repeats at that interval, e.g. 15
			// minutes gives 1000*60*15 = 900000 ms; the long operand keeps the product in long
			// arithmetic.
			alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() + 1000*60*autokill_frequency, 1000*60*autokill_frequency, pintent);
		}
	}
}
