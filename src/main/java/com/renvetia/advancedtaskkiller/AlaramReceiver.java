/*
 * Turns each auto-kill alarm broadcast into a launch of Widget_Response_Activity.
 */
package com.renvetia.advancedtaskkiller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlaramReceiver extends BroadcastReceiver {
	@Override
	  public void onReceive(Context context, Intent intent) {
		   Intent killIntent = new Intent(context, Widget_Response_Activity.class);
		   // A receiver's Context is not an Activity, so starting one needs a new task.
		   killIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		   context.startActivity(killIntent);
	  }
}
