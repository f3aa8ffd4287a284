/*
 * Keeps the shared list of running apps in Project_Application current. Each start first matches
 * the status-bar notification to the "show_Notification" preference, then rebuilds the list once
 * and stops the service. findRunningServices reads each running process and turns it into an
 * appDetailsObject. It drops hidden and system packages, merges processes of one package and sorts
 * the result, rebuilding listofRunningApps and listOfRunningPackages in step. A Handler-driven
 * Runnable can repeat that scan every m_interval milliseconds, but it needs m_handler, which is
 * only created in onStart.
 */
package com.renvetia.advancedtaskkiller;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Debug;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ATKBackgroundService extends Service
{
	static Context mcontext;
	ImageView sortBtn;
	TextView mainActivity_status;
	
	 /**
	  * Delay between scans made by m_statusChecker, here 1000*30 = 30000 ms.
	  */
	 private int m_interval = 1000*30; // 30 seconds by default, can be changed later
     private Handler m_handler;
     
	//flags
 	ArrayList<RunningAppProcessInfo> procInfos;
 	/**
 	 * Picks the sort run after each scan: "Name" sorts by label, and any other value sorts by
 	 * memory.
 	 */
 	String sortby="Name";
 	Button mainActivity_stopBtn;
 	
 	CheckBox mainActivity_selectAll;
 	AdView adView;
 	Boolean isFromCode=false;
 	NotificationManager mNotificationManager;
 	
 	//Dialog.
 	ProgressDialog SpinningDialog;
 	MainActivity.SpinningDialogAsyncTask asyncTask;
 	
     @Override
     public void onCreate() {

     }

     @Override
     public void onDestroy() {
         // Removes any pending rerun of m_statusChecker so that the repeating scan ends with the
         // service.
         stopRepeatingTask();
     }


     @Override
     public void onStart(Intent intent,int startid)
     {
     	 // Created here, so m_statusChecker and stopRepeatingTask work only after onStart has run.
     	 m_handler = new Handler();
     	
     	Intent notificationIntent = new Intent(this, MainActivity.class);
         // FLAG_NO_CREATE returns null instead of creating a PendingIntent, so the result is
         // non-null only when one with request code NOTIFICATION_ID already exists.
         PendingIntent notificationPendingIntent = PendingIntent.getActivity(this, Project_Application.NOTIFICATION_ID, notificationIntent, 
         		PendingIntent.FLAG_NO_CREATE);
        
         //Checking Intent is already present on System 
          Project_Application.appPrefs=PreferenceManager.getDefaultSharedPreferences(this);
         // The preference defaults to true, so the notification shows until it is turned off. A
         // new notification is posted only when no matching PendingIntent exists, which keeps a
         // second one from being created.
         if(Project_Application.appPrefs.getBoolean("show_Notification",true)){
        	    //if true then show notification. 
        	    if(notificationPendingIntent==null){
        	    	 Project_Application.createNotification(Project_Application.app_Name,"Open Advanced Task Killer",true,this);
        	    }		      
           }else{
        	   //if this is false then cancel notification
        	   if(notificationPendingIntent!=null){
        		   // The notification id matches the PendingIntent request code above.
        		   Project_Application.mNotificationManager.cancel(Project_Application.NOTIFICATION_ID);
        	   	      notificationPendingIntent.cancel();
        	   }       	   
           }
    	       	
         // One scan per start, after which stopSelf ends the service, so the repeating task is not
         // used on this path.
         findRunningServices();
         stopSelf();
     }

	public void startRepeatingTask()
	{
	    // Runs the first scan right away on the calling thread; the Runnable then posts each later
	    // run itself.
	    m_statusChecker.run(); 
	}

	void stopRepeatingTask()
	{
	    m_handler.removeCallbacks(m_statusChecker);
	}
    @Override
    public IBinder onBind(Intent arg0)
    {
        // Returning null means clients cannot bind, so the service is used only through start
        // requests.
        return null;
    }

   
	Runnable m_statusChecker = new Runnable() 
	{
	     @Override 
	     public void run() 
	     {
	    	 findRunningServices();
	          // Rescheduling after the scan makes each run start m_interval after the previous
	          // scan ends, not on a fixed clock.
	          m_handler.postDelayed(m_statusChecker, m_interval);
	     }
	};

	 /**
	  * Rebuilds the list from scratch on each call, so apps whose processes have ended drop out.
	  */
	 public void findRunningServices()
	 {
		 // The ignore list lives in the default preferences, where the screens write it.
		 Project_Application.appPrefs =PreferenceManager.getDefaultSharedPreferences(this);
		 String ignoreList= Project_Application.appPrefs.getString("ignoreList","");
		 // Entries are comma-separated package names, so "a.b,c.d" gives two entries.
		 String ignoreListArray[]=ignoreList.split(",");
		 if(ignoreListArray.length>0)
		 {
			 
	     ActivityManager activityManager = (ActivityManager) getSystemService( ACTIVITY_SERVICE );
	     PackageManager packageManager;
	     PackageInfo packageInfo;
	     
	     // listofRunningApps and listOfRunningPackages are cleared together and grown together,
	     // so an index in one names the same app in the other.
	     Project_Application.listofRunningApps.clear();
	     // Each process is looked up by the first package in its pkgList, and processes with an
	     // empty pkgList are skipped below.
	     procInfos = (ArrayList<RunningAppProcessInfo>) activityManager.getRunningAppProcesses();
	     Project_Application.listOfRunningPackages.clear();
	     
	     for ( RunningAppProcessInfo rapInfo : procInfos )
	     {
	         // define temporary data structure for applications
	    	 appDetailsObject runningAppObject = new appDetailsObject();
	         if ( rapInfo.pkgList.length != 0 ) 
	         {
	             try 
	             {
	            	 packageManager = this.getPackageManager();
	                 // A package that cannot be found throws NameNotFoundException, which is
	                 // caught below, so that process is skipped and the scan goes on.
	                 packageInfo = packageManager.getPackageInfo(rapInfo.pkgList[0], PackageManager.GET_ACTIVITIES);
	                 ApplicationInfo appInfo = getPackageManager().getApplicationInfo( packageInfo.packageName, 0);
	                 runningAppObject.appName = (String) (packageInfo != null ? getPackageManager().getApplicationLabel(
	                                 appInfo) : "(unknown)");                   
	                 runningAppObject.appImage = getPackageManager().getApplicationIcon(appInfo);
	                 runningAppObject.packageName = rapInfo.pkgList[0];
	 
	                 int memPid[] = new int[] {rapInfo.pid};
	                 Debug.MemoryInfo memoryInfoArray[] = activityManager.getProcessMemoryInfo(memPid);
	                 // getTotalPrivateDirty is in kilobytes, and integer division gives whole
	                 // megabytes, so 20480 KB becomes 20 and anything under 1024 KB becomes 0.
	                 runningAppObject.appMemoryUsed =memoryInfoArray[0].getTotalPrivateDirty() / 1024;
	                 
	                 runningAppObject.isIgnored=false;
	                 
	                 //Skip system packages unless they are listed to be shown.
	                 if(this.isSystemPackage(packageInfo) && !Project_Application.listofItemstoShow.contains(runningAppObject.packageName))
	                 continue;
	                 	                   
	                 Boolean isIgnored=false;
	                 for(String ignoreItem:ignoreListArray){
	                	 // An entry counts as a match only when it is the whole package name.
	                	 if(ignoreItem.equals(runningAppObject.packageName)){
	                		isIgnored=true;
	                		break;
	                	 }
	                 }
	                 runningAppObject.isIgnored=isIgnored;
	                 
	                 //mark items selected and added only when it is not in system list .
	                 if(!Project_Application.listofItemsNottoShow.contains(runningAppObject.packageName)){
		                 // Several processes can belong to one package, and each later one found
		                 // adds its memory to the entry already listed, so processes of 20 MB and
		                 // 5 MB give one entry of 25 MB.
		                 int index= Project_Application.listOfRunningPackages.indexOf(runningAppObject.packageName);
		                 if(index!=-1){
		                	 Project_Application.listofRunningApps.get(index).appMemoryUsed= Project_Application.listofRunningApps.get(index).appMemoryUsed +runningAppObject.appMemoryUsed; 
		                 }else{
		                	    // Only the first process of a package creates an entry, and that
		                	    // entry starts out selected.
		                	    runningAppObject.isSelected=true;		                	    
		                	    Project_Application.listOfRunningPackages.add(runningAppObject.packageName);
		                	    Project_Application.listofRunningApps.add(runningAppObject);
		                 }
	                 }
	                
	             } 
	             catch (NameNotFoundException e) 
	             {
	                 // The process is left out of the list, and the loop continues with the next
	                 // one.
	                 e.printStackTrace();
	             }
	         }
	     }
	     
	    if(sortby.equals("Name")){
	     	    this.sortProcessesByName();
	     }else{
	      	  this.sortProcessesByMemoryUsed();
	      }
	     
	}
		}
	 
     public void sortProcessesByMemoryUsed(){
     	// Largest memory first, because the comparator returns 1 when the first item has less;
     	// entries of 30, 5 and 12 MB end up as 30, 12, 5.
     	Collections.sort( Project_Application.listofRunningApps, 
	             new Comparator(){
	             public int compare( Object a, Object b ){
	            	 appDetailsObject process1 = (appDetailsObject) a;
	            	 appDetailsObject process2 = (appDetailsObject) b;
	                 Integer m1 = process1.appMemoryUsed;
	                 Integer m2 = process2.appMemoryUsed;
	                 if ( m1 < m2 ){	                	
	                     return 1;
	                 }else if ( m1 > m2 ){
	                     return -1;
	                 }else{
	                     return 0;
	                 }           
	             }
	         });
     }
     
     public void sortProcessesByName(){
     	// Ascending by label with case-sensitive String.compareTo, so "Zed" sorts before "apple";
     	// the result is reduced to -1, 0 or 1.
     	Collections.sort(Project_Application.listofRunningApps,new Comparator(){
             public int compare( Object a, Object b ){
            	 appDetailsObject process1 = (appDetailsObject) a;
            	 appDetailsObject process2 = (appDetailsObject) b;
                 Integer i=process1.appName.compareTo(process2.appName);
                 if(i >0){                	
                     return 1;
                 }else if ( i< 0){
                     return -1;
                 }else{
                     return 0;
                 }     
             }
         });
     }
     
     private boolean isSystemPackage(PackageInfo pkgInfo) {
    	    // True when the FLAG_SYSTEM bit is set in the app's flags, which marks an app
    	    // installed in the system image.
    	    return ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    	}
}
