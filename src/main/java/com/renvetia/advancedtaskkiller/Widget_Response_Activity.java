/*
 * Kills background processes as soon as it opens and then closes itself.
 * findandkillRunningProcesses reads the ignore list and security level from default shared
 * preferences, walks the running processes, and keeps one entry per package with its private dirty
 * memory summed in MB. It then shows a toast with the package count and an estimate of free
 * memory, kills each kept package's background processes, and finishes. ImageAdapter can render
 * the same instance lists as rows, and the memory helpers report sizes in whole MB or GB.
 */
package com.renvetia.advancedtaskkiller;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class Widget_Response_Activity extends Activity {
	ArrayList<RunningAppProcessInfo> procInfos;
	/**
	 * These instance lists share names with the static lists in Project_Application but are
	 * separate; only these are filled here.
	 */
	ArrayList<String> listOfRunningPackages = new ArrayList<String>();
	ArrayList<appDetailsObject> listofRunningApps = new ArrayList<appDetailsObject>();
	
	private ImageAdapter adapt;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_responseactivity_layout);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Runs straight from onCreate and ends with finish(), so each launch kills once and
        // closes.
        findandkillRunningProcesses();        
    }
    
	/****************************************************************************************
	* Find & Kill Running Tasks
	****************************************************************************************/
    
    @SuppressWarnings("deprecation")
	public void findandkillRunningProcesses()
    {
    	// Shared Preferences
    	Project_Application.appPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    	String ignoreList = Project_Application.appPrefs.getString("ignoreList", "");
    	// Entries are compared whole with equals, so a stored "a, b" keeps the leading space on "
    	// b" and it then matches no package.
    	String[] ignoreListArray = ignoreList.split(",");
    	
    	// Running total in MB of the memory of every kept process, later added to the free-memory
    	// estimate.
    	Integer deletedProcessMemory = 0;
    	
    	ActivityManager activityManager = (ActivityManager)
          		   this.getSystemService( Context.ACTIVITY_SERVICE );
    	
    	// Both lists are cleared so a second run does not stack onto earlier results.
    	listofRunningApps.clear();
    	procInfos = (ArrayList<RunningAppProcessInfo>) activityManager
              .getRunningAppProcesses();  

    	listOfRunningPackages.clear();
    	
        for ( RunningAppProcessInfo rapInfo : procInfos )
        {
        	appDetailsObject runningAppObject = new appDetailsObject();
        	// Processes with no package are skipped; for a process listing several packages only
        	// the first is used.
        	if(rapInfo.pkgList.length != 0)
        	{
        		try
        		{
        			PackageInfo pkgInfo = getPackageManager().getPackageInfo(rapInfo.pkgList[0], PackageManager.GET_ACTIVITIES);  
	        		// Throws NameNotFoundException if the package cannot be resolved, which skips
	        		// this process through the catch below.
	        		getPackageManager().getApplicationInfo(pkgInfo.packageName, 0);    		
	        		runningAppObject.packageName = rapInfo.pkgList[0];
	        		// getTotalPrivateDirty is in KB and integer division by 1024 gives whole MB,
	        		// so 1500 KB becomes 1.
	        		runningAppObject.appMemoryUsed = activityManager.getProcessMemoryInfo(new int[] {rapInfo.pid})[0].getTotalPrivateDirty() / 1024;
	        		runningAppObject.isIgnored = false;
	        		
	        		// At HIGH security level skip system applications unless they are explicitly listed to be shown
	        		Project_Application.appPrefs = PreferenceManager.getDefaultSharedPreferences(this);
	        		// Defaults to "High" when nothing is saved, and the comparison ignores case. A
	        		// system package passes the test below only at another level or when listed in
	        		// listofItemstoShow.
	        		String sec_level = Project_Application.appPrefs.getString("security_level", "High");
	        		boolean isSystem = isSystemPackage(pkgInfo);
		        	if(!isSystem || !sec_level.equalsIgnoreCase("high") || Project_Application.listofItemstoShow.contains(runningAppObject.packageName))
	        		{	        	
		        		// Add Running Apps to list except the Ignored items and force close parameters	        		
		        		Boolean isIgnored = false;
		        		for(String ignoreItem : ignoreListArray)
		        		{
		        			// An entry ignores only the package it names in full, so "com.a.b"
		        			// leaves package "com.a" alone.
		        			if(ignoreItem.equals(runningAppObject.packageName))
		        			{
		        				isIgnored = true;
		        				break;
		        			}
		        		}	        		        		
		        		if(!isIgnored)
		        		{
				        	// Also drops the packages that Project_Application never shows, this
				        	// app's own package among them.
				        	if(!Project_Application.listofItemsNottoShow.contains(runningAppObject.packageName))
				        	{	
				        		// listOfRunningPackages is index-parallel to listofRunningApps. A
				        		// package seen again has its process memory added to its first
				        		// entry instead of adding a row.
				        		int index = listOfRunningPackages.indexOf(runningAppObject.packageName);
				        		if(index != -1)
				        		{
				        			listofRunningApps.get(index).appMemoryUsed = listofRunningApps.get(index).appMemoryUsed + runningAppObject.appMemoryUsed;
				        		}  
				        		else
				        		{
	    	    					listOfRunningPackages.add(runningAppObject.packageName);
	    	    					listofRunningApps.add(runningAppObject);    	    			
				        		}
				        		// A repeated package's memory is still added here, so the total
				        		// matches the sum of the rows.
				        		deletedProcessMemory = deletedProcessMemory + runningAppObject.appMemoryUsed;
				        	}
		        		}        		
	        		}	        		
        		}
        		catch (NameNotFoundException e) { e.printStackTrace(); }	
        	}        		
        }        
        
    	// Adds the MB about to be freed to the currently available memory, so the figure is an
    	// estimate made before any kill.
    	String memMessage = FreeMemory(deletedProcessMemory) + " memory now available";
    	// The count is of distinct packages, not of processes.
    	Toast.makeText(getApplicationContext(), String.valueOf(listofRunningApps.size()) + " processes killed, " + memMessage, Toast.LENGTH_SHORT).show();
    	
    	for(Integer i = 0; i < listofRunningApps.size(); i++)
    	{
    		 ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        	 String packagename = listofRunningApps.get(i).packageName;
        	 // Requires the KILL_BACKGROUND_PROCESSES permission and only affects processes the
        	 // system treats as background.
        	 am.killBackgroundProcesses(packagename);        	 
    	}
    	finish();
    }
	
	
	/**
	 * Adapter that reads the enclosing activity's listofRunningApps directly, so changes to that
	 * list show after the adapter is notified.
	 */
	public class ImageAdapter extends BaseAdapter
	{	    
	    private LayoutInflater mInflater;

		private Integer[] mThumbIds = { R.drawable.icon };
	    
	    public ImageAdapter(Context c) {
	    	mInflater = LayoutInflater.from(c);
	    }
	
	    public int getCount() {
	        return listofRunningApps.size();
	    }
	
	    public Object getItem(int position) {
	        return listofRunningApps.get(position);
	    }
	
	    public long getItemId(int position) {
	        return 0;
	    }
	
	    public View getView(final int position, View convertView, ViewGroup parent) 
	    {
	        ViewHolder holder;
	        // Inflates only when no recycled row is given; the ViewHolder is kept in the view's
	        // tag to skip repeated findViewById calls.
	        if (convertView == null)
	        {
	        	convertView = mInflater.inflate(R.layout.mainactivity_listview_item, null);
	        	holder = new ViewHolder();
	        	
	            holder.appImage  = (ImageView) convertView.findViewById(R.id.listItem_appImage);
	            holder.appName = (TextView) convertView.findViewById(R.id.listItem_appName);
	            holder.appSelected = (CheckBox) convertView.findViewById(R.id.listItem_checkBox);	            
	            convertView.setTag(holder);
	        } 
	        else
	        {
	        	holder = (ViewHolder) convertView.getTag();
	        }	        

	        holder.appName.setText(listofRunningApps.get(position).appName);
	        holder.appImage.setImageDrawable(listofRunningApps.get(position).appImage);
	        // Sets the checkbox both ways because a recycled row keeps the previous row's state.
	        if(listofRunningApps.get(position).isSelected)
	        {
	        	holder.appSelected.setChecked(true);
	        }
	        else
	        {
	        	holder.appSelected.setChecked(false);
	        }
	        return convertView;
	    }
	    
	    class ViewHolder
	    {
	        ImageView appImage;
	        TextView appName;
	        CheckBox appSelected;
	    }
	}	
	
    /**
     * Measures the system partition from getRootDirectory, not RAM. Integer division drops
     * fractions: 1536 MB gives "1Gb" and 900 MB gives "900Mb".
     */
    public String TotalMemory()
    {
    	String returnValue = "";
    	StatFs statFs = new StatFs(Environment.getRootDirectory().getAbsolutePath());
        //Number of Blocks * size
        long Total = ((long)statFs.getBlockCount() * (long)statFs.getBlockSize())/1048576;
        if(Total >= 1024){	returnValue = String.valueOf(Total/1024) + "Gb"; }
        else if(Total < 1024){	returnValue = String.valueOf(Total) + "Mb"; }
        return returnValue;
    }

    public String FreeMemory(Integer memToBeDeleted)
    {
	    String returnValue = "";
	    //Free Memory
	    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
	    ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
	    activityManager.getMemoryInfo(mi);
	    // availMem is in bytes, so dividing by 1048576 gives whole MB.
	    long Free =  (mi.availMem / 1048576L);
	    Free = Free + memToBeDeleted;
	    // For example 900 MB free plus 200 MB to be killed gives 1100, which shows as "1Gb".
	    if(Free >= 1024){	returnValue = String.valueOf(Free/1024) + "Gb"; }
        else if(Free < 1024){	returnValue = String.valueOf(Free) + "Mb"; }      
        
        return returnValue;
    }

    /**
     * Returns used MB on the system partition as total blocks minus available blocks, each times
     * the block size.
     */
    public long BusyMemory()
    {
    	StatFs statFs = new StatFs(Environment.getRootDirectory().getAbsolutePath());
        //Number of Blocks * size
        long Total = ((long)statFs.getBlockCount() * (long)statFs.getBlockSize())/1048576;
        long Free =  ((long)statFs.getAvailableBlocks() * (long)statFs.getBlockSize())/1048576;
        //Busy Memory
        long Busy = Total - Free;
    	return Busy;
    }

	private boolean isSystemPackage(PackageInfo pkgInfo) 
	{
		// The FLAG_SYSTEM bit marks apps installed in the system image.
		return ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
	}
	
}
