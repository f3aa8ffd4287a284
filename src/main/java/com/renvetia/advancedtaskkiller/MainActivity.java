/*
 * Shows the running apps in a list where the user can select and stop them, or ignore, inspect or
 * uninstall one of them. A refresh runs SpinningDialogAsyncTask, whose background step rebuilds
 * the shared lists in Project_Application from ActivityManager, merging processes of one package
 * and summing their memory. Its UI-thread step copies the non-ignored entries into this activity's
 * listofRunningApps, sorts them by name or memory, and rebuilds the ImageAdapter. The adapter
 * reads listofRunningApps directly, so each removal is followed by notifyDataSetChanged. The
 * status text, select-all box, stop button and sort button are enabled together only while that
 * list is non-empty.
 */
package com.renvetia.advancedtaskkiller;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MainActivity extends Activity {
	
	ImageView sortBtn;
	/**
	 * Holds either "Name" or "Memory". It picks the sort applied after each refill and is shown in
	 * the status text.
	 */
	String sortby="Name";
	ProgressDialog SpinningDialog;
	SpinningDialogAsyncTask asyncTask;
	Button mainActivity_stopBtn;
	TextView mainActivity_status;
	CheckBox mainActivity_selectAll;
	RelativeLayout optionsLayout;
	/**
	 * Set just before the code unchecks select-all itself, so that the checkbox listener consumes
	 * that one change instead of deselecting every row.
	 */
	Boolean isFromCode=false;
	
	ArrayList<ActivityManager.RunningAppProcessInfo> procInfos;
	/**
	 * Visible list. It holds the same objects as Project_Application.listofRunningApps, minus the
	 * ignored ones, so selection changes made here also show on the shared entries.
	 */
	ArrayList<appDetailsObject> listofRunningApps=new ArrayList<appDetailsObject>();
	ArrayList<String> listOfRunningPackages=new ArrayList<String>();
	
	private ImageAdapter adapt;
	
	Boolean appRaterShown=false;
	
	/**
	 * Click handler for the views in the overlay options layout. Hiding the overlay is posted so
	 * that it runs after the click has been handled.
	 */
	public void optionmenu(View v){
		// hide the options menu
		v.post(new Runnable() {
	            @Override
	            public void run() {	       	               
	            	optionsLayout.setVisibility(View.GONE);
	            }
	        });
		
		if(v.getId()==R.id.mainActivity_menu_settings){
			// Both reload flags are cleared before opening settings, so the onResume on return
			// reloads only if one of them is set again meanwhile.
			Project_Application.ignoreListChanged=false; 
    		Project_Application.securityLevelChanged=false;
			Intent settingsIntent=new Intent(this, PrefsActivity.class);
			startActivity(settingsIntent);
			
		}else if(v.getId()==R.id.mainActivity_menu_ignorelist){
			Project_Application.ignoreListChanged=false; 
    		Project_Application.securityLevelChanged=false;
    		Intent ignoreListIntent=new Intent(this,IgnoreList.class);
            startActivity(ignoreListIntent);
		}else if(v.getId()==R.id.mainActivity_menu_rate){
            Intent moreAppsIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.example.moreapps"));  
            startActivity(moreAppsIntent);  
		}else if(v.getId()==R.id.mainActivity_menu_exit){
			finish();
		}
	}
	
	 AdView adView;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainactivity_layout);     
        
        //set portrait mode;
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
		// Look up the AdView as a resource and load a request.
		adView = (AdView) this.findViewById(R.id.adView);
		
		//ads
		//set visibility
       	AdRequest adRequest = new AdRequest.Builder().build();
       	// The ad view is shown once an ad loads and removed from the layout if loading fails.
       	adView.loadAd(adRequest);
       	adView.setAdListener(new AdListener(){
       		
       		@Override
       		public void onAdLoaded(){
       			
       			adView.setVisibility(View.VISIBLE);
       		}
       		@Override
       		public void onAdFailedToLoad(int errorCode) {
       			
       			adView.setVisibility(View.GONE);
       		}
       		
       	});
        
	        
	        Intent notificationIntent=new Intent(this,MainActivity.class);
        	// With FLAG_NO_CREATE the call returns null unless a matching pending intent already
        	// exists, so a non-null result means the notification was set up before.
        	PendingIntent notificationPendingIntent=PendingIntent.getActivity(this, Project_Application.NOTIFICATION_ID, notificationIntent, PendingIntent.FLAG_NO_CREATE);
            
		    // Stored in the shared Project_Application field because findRunningServices and
		    // addToIgnoreList read preferences through it. It must therefore be set before the
		    // first refresh runs.
		    Project_Application.appPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		    // The notification is shown unless the preference is explicitly false. Any existing
		    // one is cancelled first so that it is created only once.
		    if(Project_Application.appPrefs.getBoolean("show_Notification", true)){
		    	//if notification found then cancel it and create it again;
		    	if(notificationPendingIntent!=null){
		    		notificationPendingIntent.cancel();
		    	}
		        Project_Application.createNotification(Project_Application.app_Name, "Open Advanced Task Killer", true,this);     	
		    }else{
		    	if(notificationPendingIntent!=null){
		    		// With the preference off, both the posted notification and its pending intent
		    		// are cancelled.
		    		Project_Application.mNotificationManager.cancel(Project_Application.NOTIFICATION_ID);
		    		notificationPendingIntent.cancel();
		    	}
		    }
        
        
        
        
        mainActivity_status=(TextView)findViewById(R.id.mainActivity_status);
        mainActivity_selectAll=(CheckBox)findViewById(R.id.mainActivity_selectAll);
        mainActivity_selectAll.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	// skip the change made when a single item was unselected
            	if(!isFromCode){
	                for(int i=0;i<listofRunningApps.size();i++){
	                	listofRunningApps.get(i).isSelected=isChecked;
	                }  
	                adapt.notifyDataSetChanged();
            	}else{
            		isFromCode=false;
            	}
            }
        });
              
    	// The dialog cannot be cancelled, so the list cannot be used while it is being rebuilt.
    	SpinningDialog = new ProgressDialog(this);
        SpinningDialog.setIndeterminate(false);
        SpinningDialog.setMessage("Loading...");
        SpinningDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        SpinningDialog.setCancelable(false);
        // An AsyncTask instance can be executed only once. For that reason the refresh button and
        // onResume each create a new one before calling execute.
        asyncTask=new SpinningDialogAsyncTask();
        
    	
		mainActivity_stopBtn=(Button)findViewById(R.id.mainActivity_stopBtn);
		mainActivity_stopBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				//kill stop services
				Boolean ownAppSelected=false;
        		 
				 ListView listview=(ListView) findViewById(R.id.mainActivity_ListView);
            	 // Walks from the last index down, so removing an entry does not shift the entries
            	 // not yet visited. listview.getCount() equals listofRunningApps.size() because
            	 // the adapter reports that size.
            	 for (Integer i=listview.getCount()-1;i>=0;i--){
            		 if(listofRunningApps.get(i).isSelected){
            			 ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
            			 String packageName=listofRunningApps.get(i).packageName;
            			 // This app's own package is never passed to killBackgroundProcesses, but
            			 // its entry is still removed from the list.
            			 if (packageName.equals(Project_Application.app_PackageName)){
            				 ownAppSelected=true;
            			 }else{
            				 am.killBackgroundProcesses(packageName);
            			 }
            			 // Only the visible list is changed here. The shared lists in
            			 // Project_Application keep these entries until the next rescan.
            			 listofRunningApps.remove(listofRunningApps.get(i));	 
            		 }
            	 }
            	 adapt.notifyDataSetChanged();

            	 if(listofRunningApps.size()==0){
                	 mainActivity_status.setText("No running task");
                	 mainActivity_stopBtn.setEnabled(false);
                	 mainActivity_selectAll.setEnabled(false);
                	 sortBtn.setEnabled(false);
                 }else{
                	 mainActivity_status.setText(String.valueOf(listofRunningApps.size())+" running tasks sorted by "+sortby);
                	 mainActivity_selectAll.setEnabled(true);
                	 mainActivity_stopBtn.setEnabled(true);
                	 sortBtn.setEnabled(true);
                 }
            	 
            	// Posted so that it runs after the list update. The rating dialog is shown at most
            	// once per activity instance, and only while a network is connected.
            	mainActivity_stopBtn.post(new Runnable() {
		            public void run() {	                
		                showMemoryStatus();
		                if(isNetworkConnected()){
		                	if (!appRaterShown){		                		
		                		AppRater.showRateDialog(MainActivity.this);
		                		appRaterShown=true;
		                	}
		                }
		            }
		        });
            	 
		    
		    }
		});
		


		
		//refresh button
		ImageView refreshBtn = (ImageView) findViewById(R.id.mainActivity_refreshBtn);
		refreshBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			 	// A new instance is needed because each AsyncTask can execute only once.
			 	asyncTask=new SpinningDialogAsyncTask();
			    asyncTask.execute();
			}
		});
		
		optionsLayout=(RelativeLayout)findViewById(R.id.mainActivity_menu);
		//options button
		ImageView optionBtn = (ImageView) findViewById(R.id.mainActivity_optionBtn);
		optionBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				optionsLayout.setVisibility(View.VISIBLE);
			}
		});
		optionsLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				optionsLayout.setVisibility(View.GONE);
			}
		});
		
		
		//sort button
		sortBtn=(ImageView)findViewById(R.id.mainActivity_sortBtn);
		sortBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Each press toggles the mode. Name switches to a sort by memory and anything else
				// switches back to Name. The mode string is updated after sorting so the status
				// text shows the new mode.
				if(sortby.equals("Name")){
					sortProcessesByMemoryUsed();
					sortby="Memory";
					sortBtn.setImageResource(R.drawable.sort);
				}else{
					sortProcessesByName();
					sortby="Name";
					sortBtn.setImageResource(R.drawable.sort);
				}
				
				if(listofRunningApps.size()==0){
                	 mainActivity_status.setText("No running task");
                	 mainActivity_selectAll.setEnabled(false);
                	 mainActivity_stopBtn.setEnabled(false);
                	 sortBtn.setEnabled(false);
                }else{
                	 mainActivity_status.setText(String.valueOf(listofRunningApps.size())+" running tasks sorted by "+sortby);
                	 mainActivity_selectAll.setEnabled(true);
                	 mainActivity_stopBtn.setEnabled(true);
                	 sortBtn.setEnabled(true);
                }
				
				ListView listview = (ListView) findViewById(R.id.mainActivity_ListView);
			  	// Clears the list view's own choice state. Row checkboxes follow each entry's
			  	// isSelected, not the list view's choices.
			  	listview.clearChoices();
				adapt.notifyDataSetChanged();
			}
		});
		
		// Both flags are set so that the onResume following onCreate runs the first scan.
		Project_Application.ignoreListChanged=true;
		Project_Application.securityLevelChanged=true; 
		
    }
	
	
	@Override
	public void onBackPressed(){
		// Back first closes the options overlay if it is showing, and only leaves the activity
		// when it is not.
		if(optionsLayout.isShown()){
			optionsLayout.setVisibility(View.GONE);
		}else{
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();	
		// A reload happens only when a flag is set, so returning from an unrelated screen keeps
		// the current list and selections. The flags are cleared once the reload starts.
		if(Project_Application.ignoreListChanged || Project_Application.securityLevelChanged){
			Project_Application.ignoreListChanged=false;
			Project_Application.securityLevelChanged=false;
			asyncTask=new SpinningDialogAsyncTask();
		    asyncTask.execute();
		}
	}
	
	    @Override
	    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
	        super.onCreateContextMenu(menu, v, menuInfo);
	        menu.setHeaderTitle("Options");
            // The item ids 0 to 3 are what onContextItemSelected switches on.
            menu.add(0, 0, 0, "Kill");
            menu.add(0, 1, 1, "Details"); 
            menu.add(0, 2, 2, "Ignore");
            menu.add(0, 3, 3, "Un-Install"); 
	        	 
	    } 
        
	     @Override
	     public boolean onContextItemSelected(MenuItem item) {
	        AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
            // info.position indexes the visible list. For Kill, the matching shared entry is found
            // by package name and removed, so a later refill from the shared lists without a
            // rescan does not bring it back.
            if (item.getItemId() == 0) { 
           	 //kill stop services
           	 
            	Integer index=Project_Application.listOfRunningPackages.indexOf(listofRunningApps.get(info.position).packageName);
        	   	if (index!=-1){
        	   		Project_Application.listofRunningApps.remove(index.intValue());
        	   		Project_Application.listOfRunningPackages.remove(index.intValue());
        	   	}	   	
            	ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
       			am.killBackgroundProcesses(listofRunningApps.get(info.position).packageName);
       			listofRunningApps.remove(info.position);
                  	 	
       			// Rebuilds the adapter, the status text and the enabled controls for the shortened
       			// list.
       			showRunningServices();       
       			adapt.notifyDataSetChanged();
            } else if (item.getItemId() == 1) {
                showInstalledAppDetails(listofRunningApps.get(info.position).packageName);
            } else if (item.getItemId() == 2) {
            	// The package is saved to the ignore preference and its shared entry is marked
            	// ignored, so a refill from the shared lists also leaves it out.
            	addToIgnoreList(listofRunningApps.get(info.position).packageName);
            	
            	Integer index=Project_Application.listOfRunningPackages.indexOf(listofRunningApps.get(info.position).packageName);
         	   	if (index!=-1){
         	   		Project_Application.listofRunningApps.get(index).isIgnored=true;
         	   	}	
            	
            	listofRunningApps.remove(info.position);
            	if(listofRunningApps.size()==0){
               	 mainActivity_status.setText("No running task");
               	 mainActivity_selectAll.setEnabled(false);
               	 mainActivity_stopBtn.setEnabled(false);
               	 sortBtn.setEnabled(false);
                 }else{
                	 mainActivity_status.setText(String.valueOf(listofRunningApps.size())+" running tasks sorted by "+sortby);
                	 mainActivity_selectAll.setEnabled(true);
                	 mainActivity_stopBtn.setEnabled(true);
                	 sortBtn.setEnabled(true);
                 }
                adapt.notifyDataSetChanged();	
            }else if (item.getItemId() == 3) {
            	// The entry is removed as soon as the uninstall screen starts, whatever the user
            	// then chooses there. A later rescan lists the package again if it is still
            	// running.
            	if(uninstallApplication(listofRunningApps.get(info.position).packageName)){
            		listofRunningApps.remove(info.position);
            	}
            	if(listofRunningApps.size()==0){
               	 mainActivity_status.setText("No running task");
               	 mainActivity_selectAll.setEnabled(false);
               	 mainActivity_stopBtn.setEnabled(false);
               	 sortBtn.setEnabled(false);
                 }else{
                	 mainActivity_status.setText(String.valueOf(listofRunningApps.size())+" running tasks sorted by "+sortby);
                	 mainActivity_selectAll.setEnabled(true);
                	 mainActivity_stopBtn.setEnabled(true);
                	 sortBtn.setEnabled(true);
                 }
                adapt.notifyDataSetChanged();
            }else {
                return false;
            }
            return true;
	     } 
     
	     /**
	      * Returns true once the system delete screen has been started, and false for a null name
	      * or if starting it throws.
	      */
	     public Boolean uninstallApplication(String applicationPackageName) {
	    	 Boolean appUninstalled=false;
	 		 if(null!=applicationPackageName) {
	 			 try{
	 				Intent intent = new Intent(Intent.ACTION_DELETE);
					intent.setData(Uri .parse("package:" + applicationPackageName));
					startActivity(intent);
					appUninstalled=true;
	 			 } catch (Exception e) {
	 	             e.printStackTrace();
	 	             appUninstalled=false;
	 	         }	
	 		}
			return appUninstalled;
	 	}


        /**
         * Maps an index counted among non-ignored entries to an index in listofRunningApps. For
         * isIgnored [false, true, false] and index 1: entry 0 gives position 0, entry 1 is
         * skipped, entry 2 gives position 1, so the method returns 2. An index past the last
         * non-ignored entry returns the list size.
         */
        Integer findActualPosition(int index){
            // position among the non-ignored apps
            Integer position=-1;
            Integer actualIndex=0;
            while(actualIndex<listofRunningApps.size() && position!=index){
                if (!(listofRunningApps.get(actualIndex).isIgnored)){
                    if(position==-1){
                        position=0;
                    }else{
                        position=position+1;
                    }
                }
                if(position!=index){
                    actualIndex=actualIndex+1;
                }
            }
            return actualIndex;
        }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// Shows the custom overlay instead. Returning false keeps the system options menu from
		// being displayed.
		optionsLayout.setVisibility(View.VISIBLE);
        return false;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
	        case R.id.more:
	            Intent moreAppsIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.example.moreapps"));  
	            startActivity(moreAppsIntent);  
	            return true;
	        case R.id.settings:  
	        	Project_Application.ignoreListChanged=false; 
	    		Project_Application.securityLevelChanged=false;
	        	Intent settingsIntent=new Intent(this, PrefsActivity.class);
				startActivity(settingsIntent);
	            return true;
	        case R.id.ignore:  
	    		Project_Application.ignoreListChanged=false; 
	    		Project_Application.securityLevelChanged=false;
	    		Intent ignoreListIntent=new Intent(this,IgnoreList.class);
	            startActivity(ignoreListIntent);
	            return true;
	        case R.id.rate:
	            Intent ipconfigIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.example.ipconfig"));  
	            startActivity(ipconfigIntent);  
	            return true;
	        // Consumes the item without doing anything.
	        case R.id.service:
	            return true;
	        case R.id.exit:  
	 		   finish();
	           return true;	            
	        default:
	            return super.onOptionsItemSelected(item);
        }
    }
    
    
    private static final String APP_DETAILS_PACKAGE_NAME = "com.android.settings";
    private static final String APP_DETAILS_CLASS_NAME = "com.android.settings.InstalledAppDetails";
    private static final String SCHEME = "package";
    public void showInstalledAppDetails(String packageName) {
    Intent intent = new Intent();
    final int apiLevel = Build.VERSION.SDK_INT;
    // From API 9 the standard application-details action with a package URI is used. Below that,
    // the settings details class is launched directly, with the package under the extra key "pkg"
    // on API 8 and under the other key before it.
    if (apiLevel >= 9) { 
    //2.3 and above
    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    Uri uri = Uri.fromParts(SCHEME, packageName, null);
    intent.setData(uri);
    } else {
    //below 2.3
    final String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";
    final String APP_PKG_NAME_22 = "pkg";
    String appPkgName = (apiLevel == 8 ? APP_PKG_NAME_22 : APP_PKG_NAME_21);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setClassName(APP_DETAILS_PACKAGE_NAME, APP_DETAILS_CLASS_NAME);
        intent.putExtra(appPkgName, packageName );
    }
        startActivity(intent);
    }
    
    
    /**
     * Appends to a comma-separated preference. A comma is added only when the list is non-empty:
     * "" becomes "a", then "a,b". Duplicates are not checked, and commit writes the value
     * synchronously.
     */
    public void addToIgnoreList(String packageName) {
		//add to ignored list
    	String ignoreList=Project_Application.appPrefs.getString("ignoreList", "");
		if(!ignoreList.equals("")){
			ignoreList+=",";
		}
		ignoreList+=packageName;
		Project_Application.appPrefs.edit().putString("ignoreList", ignoreList).commit();	
	}
    

    /**
     * rescan true only rebuilds the shared lists from the running processes, and may run off the
     * UI thread. false clears the visible list and refills it from the shared lists as they
     * stand, on the UI thread, since the list's adapter reads it.
     */
    public void findRunningServices(Boolean rescan) {
    	 // Rescan path. It runs in doInBackground and returns without touching the visible list.
    	 if(rescan){
    		 String ignoreList=Project_Application.appPrefs.getString("ignoreList", "");
     		 
    		 // An empty preference splits into one empty element. That element matches no package
    		 // name, so nothing is ignored and the scan still runs.
    		 String[] ignoreListArray=ignoreList.split(",");
    		 
    		 if (ignoreListArray.length > 0){
    			 
        		 //find running apps
                 ActivityManager activityManager = (ActivityManager) getSystemService( Context.ACTIVITY_SERVICE );
                 // The shared lists are cleared and rebuilt from scratch on every rescan.
                 Project_Application.listofRunningApps.clear();
                 Project_Application.listOfRunningPackages.clear();
                 
                 listOfRunningPackages.clear();
                 
                 procInfos = (ArrayList<RunningAppProcessInfo>) activityManager.getRunningAppProcesses();
                 
                 for(ActivityManager.RunningAppProcessInfo rapInfo : procInfos ) {              
                 	          		 
                 	appDetailsObject runningAppObject=new appDetailsObject();
                 	// Processes with no packages are skipped. Otherwise the first package in
                 	// pkgList is taken as the process's owner.
                 	if(rapInfo.pkgList.length!=0){     		 
                     		
                         	PackageInfo appInfo;
     						try {
     							appInfo = getPackageManager().getPackageInfo( rapInfo.pkgList[0], PackageManager.GET_ACTIVITIES );

     							ApplicationInfo ai = getPackageManager( ).getApplicationInfo( appInfo.packageName, 0 );
     							runningAppObject.appName = appInfo!= null ? (String)getPackageManager( ).getApplicationLabel( ai ) : "(unknown)";
     			   	            runningAppObject.appImage = getPackageManager( ).getApplicationIcon( ai );         
     			   	            runningAppObject.packageName=rapInfo.pkgList[0];
     			   	            // getTotalPrivateDirty reports kilobytes, and integer division by
     			   	            // 1024 gives whole megabytes. For example, 5500 kB becomes 5.
     			   	            runningAppObject.appMemoryUsed=activityManager.getProcessMemoryInfo(new int[]{rapInfo.pid})[0].getTotalPrivateDirty()/1024;
     	                		runningAppObject.isIgnored=false;
     	                		
     	                		Project_Application.appPrefs = PreferenceManager.getDefaultSharedPreferences(this);
     	                		
     	                		// The security level defaults to "High" when it has not been set.
     	                		String sec_level=Project_Application.appPrefs.getString("security_level", "High");		
     	                		
     	                		if(isSystemPackage(appInfo)){
     	                			// At the high level, system packages are dropped unless they
     	                			// are in listofItemstoShow. The continue skips the rest of the
     	                			// work for that process.
     	                			if (sec_level.equalsIgnoreCase("high") && !(Project_Application.listofItemstoShow.contains(runningAppObject.packageName))){
     	                				continue;
     	                			}
     	                		}
     	                		
     	                		//check the ignore list
     	     					Boolean isIgnored=false;
     	     					// Only exact matches count as ignored. Ignored packages are still
     	     					// added to the shared lists, with isIgnored set.
     	     					for(String ignoreItem:ignoreListArray){							
     	     						if (ignoreItem.equals(runningAppObject.packageName)){
     	     							//found, it's already ignored
     	     							isIgnored=true;
     	     							break;
     	     						}
     	     					}
     	    	                runningAppObject.isIgnored=isIgnored;
     	                		
     	                		
     	                		//note: not allowed list
     	                		
     	                		if(!(Project_Application.listofItemsNottoShow.contains(runningAppObject.packageName))){
     	                		
     	        	                
     	                			    //add to a list
     	        						Integer index=Project_Application.listOfRunningPackages.indexOf(runningAppObject.packageName);
     	        						// A second process of an already listed package only adds
     	        						// its memory to the first entry. For example, entries of
     	        						// 12 MB and 3 MB merge into one of 15 MB.
     	        						if(index!=-1){
     	        							//already added to a list
     	        							Project_Application.listofRunningApps.get(index).appMemoryUsed+=runningAppObject.appMemoryUsed;
     	        						}else{
     	        							// New entries start selected, so a fresh list has
     	        							// every row checked.
     	        							runningAppObject.isSelected=true;
     	        							Project_Application.listOfRunningPackages.add(runningAppObject.packageName);
     	        		  		   			Project_Application.listofRunningApps.add(runningAppObject);
     	        		  		   			
     	        						}
     	                		}
     	                        
     						} catch (NameNotFoundException e1) {
     							// A package that cannot be looked up is logged, and its process is
     							// left out.
     							e1.printStackTrace();
     						}
                 	}         
                 }	
    		 }
    		 return;
    	}else{
    		 // Refill path. It runs on the UI thread, and the visible list is cleared before
    		 // copying.
    		 listofRunningApps.clear();
    	}
     	
 	   	// Copies references to every shared entry not marked ignored. The order is that of the
 	   	// shared list until the sort below.
 	   	for (int i=0;i<Project_Application.listofRunningApps.size();i++){

 	    	appDetailsObject appDetails=Project_Application.listofRunningApps.get(i);
 	        if (!appDetails.isIgnored){
 	        	listofRunningApps.add(appDetails);
 	        }
 	   	}
 	   	
 	   	// Applies the current sort mode, so the order survives a refresh.
 	   	if(sortby.equals("Name")){
 		   	sortProcessesByName();
 	    }else{
 		   	sortProcessesByMemoryUsed();
 	    }
    }
 
	/**
	 * Updates the status and controls for the current list. It then creates a new adapter,
	 * attaches the context menu and the row click handler, and refreshes the free-memory text.
	 */
	public void showRunningServices() {
    	
    	 if(listofRunningApps.size()==0){
        	 mainActivity_status.setText("No running task");
        	 mainActivity_selectAll.setEnabled(false);
        	 mainActivity_stopBtn.setEnabled(false);
        	 sortBtn.setEnabled(false);
         }else{
        	 mainActivity_status.setText(String.valueOf(listofRunningApps.size())+" running tasks sorted by "+sortby);
        	 mainActivity_selectAll.setEnabled(true);
        	 mainActivity_stopBtn.setEnabled(true);
        	 sortBtn.setEnabled(true);
         }	
   	 ListView listview = (ListView) findViewById(R.id.mainActivity_ListView);
   	 listview.clearChoices();

   	 registerForContextMenu(listview);
     
     adapt=new ImageAdapter(this);
    	 listview.setAdapter(adapt);
         
         listview.setOnItemClickListener(new OnItemClickListener() {
    	     @Override
    	      public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    	    	 
			    	  // A tap flips the entry's isSelected, and the row checkbox is redrawn from
			    	  // it.
			    	  if (listofRunningApps.get(position).isSelected){
		              	 listofRunningApps.get(position).isSelected=false;
		                }else{
		               	 listofRunningApps.get(position).isSelected=true;
		                }
		                adapt.notifyDataSetChanged();
		                
		            	// Unchecking an item while select-all is checked unchecks select-all.
		            	// isFromCode is set first so the other selections stay as they are.
		            	if(mainActivity_selectAll.isChecked()){
		                	isFromCode=true;
		                	mainActivity_selectAll.setChecked(false);
		                }
         			    
    	     }
    	    });

    	 showMemoryStatus();

    }   
    
	/**
	 * Reads the outer listofRunningApps on every call, so the rows show the list as it is at the
	 * last notifyDataSetChanged.
	 */
	public class ImageAdapter extends BaseAdapter {
		
		private Integer[] mThumbIds = {R.drawable.icon};
		 
		private LayoutInflater mInflater;
	        
		   public ImageAdapter(Context context) {
		    mInflater = LayoutInflater.from(context);
		   }

	   public int getCount() {
	    return listofRunningApps.size();
	   }

	   public Object getItem(int position) {
	    return listofRunningApps.get(position);
	   }

	   /**
	    * Every row reports id 0, so item ids cannot tell rows apart.
	    */
	   public long getItemId(int position) {
	    return 0;
	   }

	   public View getView(int position, View convertView, ViewGroup parent) {
		   ViewHolder holder;
		    // Rows are recycled. A new row inflates the layout once and caches its widgets in a
		    // ViewHolder tag, and a recycled row reuses them.
		    if (convertView == null) {
		     convertView = mInflater.inflate( R.layout.mainactivity_listview_item, null);
		     holder = new ViewHolder();
		     holder.appImage = (ImageView)convertView.findViewById(R.id.listItem_appImage);
		     holder.appName= (TextView)convertView.findViewById(R.id.listItem_appName);
		     holder.appSize= (TextView)convertView.findViewById(R.id.listItem_appSize);
		     holder.appSelected=(CheckBox)convertView.findViewById(R.id.listItem_checkBox);
		     convertView.setTag(holder);
		    } 
		    else {
		     holder = (ViewHolder) convertView.getTag();
		    }
		    
	        // Only non-ignored entries are bound. The refill copies only non-ignored entries into
	        // this list.
	        if (!listofRunningApps.get(position).isIgnored){
			    holder.appName.setText(listofRunningApps.get(position).appName);
			    // appMemoryUsed is in whole megabytes, as computed during the rescan.
			    holder.appSize.setText(String.valueOf(listofRunningApps.get(position).appMemoryUsed)+"mb");
			    holder.appImage.setImageDrawable(listofRunningApps.get(position).appImage);
			    if (listofRunningApps.get(position).isSelected){
			    	holder.appSelected.setChecked(true);
		    	}else{
		    		holder.appSelected.setChecked(false);
			    }
	          }
	      return convertView;
	   }
	  
	   class ViewHolder {
		   ImageView appImage;
	       TextView appName;
		   TextView appSize;
		   CheckBox appSelected;
		  }
	}

	/**
	 * Sorts in descending order of memory. compare(12 MB, 40 MB) returns 1, so the 40 MB entry
	 * comes first. Collections.sort is stable, so equal sizes keep their previous order.
	 */
	public void sortProcessesByMemoryUsed(){
		 Collections.sort(listofRunningApps, new Comparator(){

	            public int compare(Object o1, Object o2) {
	            	appDetailsObject p1 = (appDetailsObject) o1;
	            	appDetailsObject  p2 = (appDetailsObject) o2;
	            	
	            	Integer returnValue=0;
	            	Integer m1=p1.appMemoryUsed;
	            	Integer m2=p2.appMemoryUsed;
	            	if(m1<m2)
	            		returnValue=1;
	            	else if(m1>m2)
	            		returnValue=-1;
	            	else
	            		returnValue=0;
	            	return returnValue;
	            }

	        });
	}
	
public void sortProcessesByName(){
		 // Sorts ascending by String.compareTo, which is case-sensitive, so "Zoo" sorts before
		 // "apps". Ties keep their previous order.
		 Collections.sort(listofRunningApps, new Comparator(){

	            public int compare(Object o1, Object o2) {
	            	appDetailsObject p1 = (appDetailsObject) o1;
	            	appDetailsObject  p2 = (appDetailsObject) o2;
	            	
	            	Integer returnValue=0;
	            	Integer m1=p1.appName.compareTo(p2.appName);
	            	if(m1>0)
	            		returnValue=1;
	            	else if(m1<0)
	            		returnValue=-1;
	            	else
	            		returnValue=0;
	            	return returnValue;
	            }

	        });
	}


	/**
	 * doInBackground scans processes off the UI thread. onPostExecute runs on the UI thread,
	 * refills the visible list, rebuilds the adapter and then closes the dialog.
	 */
	class SpinningDialogAsyncTask extends AsyncTask<String, String, String> {

		@Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the background work starts and dismissed only after the adapter has
            // been rebuilt.
            SpinningDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
        	
        	// Only the rescan runs here, off the UI thread.
        	findRunningServices(true);
        	
            return null;
        }
        @Override
        protected void onPostExecute(String unused) {
            super.onPostExecute(unused);
            
            // The refill must come before showRunningServices, which builds the status text and
            // adapter from the refilled list.
            findRunningServices(false);
            showRunningServices();
            SpinningDialog.dismiss();
        }
    }

	private boolean isSystemPackage(PackageInfo pkgInfo) {
	 // True when the FLAG_SYSTEM bit is set in the application's flags.
	 return ((pkgInfo.applicationInfo.flags 
	  & ApplicationInfo.FLAG_SYSTEM) != 0);
	}
	
	public void showMemoryStatus(){
		TextView tv=(TextView)findViewById(R.id.mainActivity_infoTextView);
		// Shows the free system memory reported by ActivityManager, formatted by FreeMemory.
		String memMessage=FreeMemory()+" free";
  	  	tv.setText(memMessage);
	}
	
	   public  String TotalMemory()
	    {
	        String returnValue="";
	        // Measures the system root partition's storage, not RAM. The long casts keep the block
	        // count times the block size from overflowing int before division by 1048576 gives
	        // megabytes.
	        StatFs statFs =new StatFs(Environment.getRootDirectory().getAbsolutePath());
	        long Total=((long)statFs.getBlockCount() * (long)statFs.getBlockSize())/1048576;
	        
	        // Values of 1024 MB or more are shown in whole gigabytes by integer division. For
	        // example, 3500 MB becomes "3Gb".
	        if (Total>=1024){
	        	returnValue=String.valueOf(Total/1024)+"Gb";    
	        }
	        else if (Total<1024){
	        	returnValue=String.valueOf(Total)+"Mb";   
	        }
	   
	        return returnValue;
	    }
	    public  String FreeMemory()
	    {
	    	String returnValue="";
	        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
	        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
	        activityManager.getMemoryInfo(mi);
	        // availMem is in bytes. For example, 1610612736 bytes gives 1536 MB, which is shown as
	        // "1Gb".
	        long Free=mi.availMem /1048576L;
	        
	        if (Free>=1024){
	        	returnValue=String.valueOf(Free/1024)+"Gb";    
	        }
	        else if (Free<1024){
	        	returnValue=String.valueOf(Free)+"Mb";   
	        }
	        return returnValue;
	    }
	
	    public  long BusyMemory()
	    {
	        // Returns the used space of the root partition in megabytes: total blocks minus
	        // available blocks, each converted separately.
	        StatFs statFs =new StatFs(Environment.getRootDirectory().getAbsolutePath());
	        long Total=((long)statFs.getBlockCount() * (long)statFs.getBlockSize())/1048576;
	        long Free=((long)statFs.getAvailableBlocks() * (long)statFs.getBlockSize())/1048576;
	        return Total-Free;
	    }

	    private boolean isNetworkConnected() {
	    	ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    	NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
	        // getActiveNetworkInfo returns null when no network is active, so null counts as not
	        // connected.
	        return (activeInfo != null && activeInfo.isConnected());
	    }
}
