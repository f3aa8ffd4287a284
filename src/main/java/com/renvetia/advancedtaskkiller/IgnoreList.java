/*
 * Shows the entries of the shared running-app list that are marked ignored, lets the user select
 * some of them and take them off the ignore list, and saves the rest as a comma-separated package
 * string under the "ignoreList" preference. onCreate wires up the select-all box, the remove
 * button and the sort toggle. When the saved string is not empty, findRunningServices then copies
 * the ignored entries into listofRunningApps, and showRunningServices binds them to the list
 * through ImageAdapter. Each removal clears isIgnored on the matching shared entry and sets
 * Project_Application.ignoreListChanged. The adapter, the click handlers and both sort methods all
 * read listofRunningApps and reorder it in place.
 */
package com.renvetia.advancedtaskkiller;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Log;
import android.view.ContextMenu;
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
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class IgnoreList extends Activity{
	TextView mainActivity_status;
	Button mainActivity_stopBtn;
	ImageView sortBtn;
	CheckBox mainActivity_selectAll;
	/**
	 * Current sort key shown in the status line. The sort button toggles it between "Name" and
	 * "Memory", and findRunningServices reads it to pick the comparator.
	 */
	String sortby = "Name";
	
	/**
	 * Rows shown in the list, in display order. Positions passed by the ListView and the context
	 * menu index straight into this list, so it must stay in step with what the adapter shows.
	 */
	ArrayList<appDetailsObject> listofRunningApps = new ArrayList<appDetailsObject>();
	ArrayList<String> listOfRunningPackages = new ArrayList<String>();
	
	ProgressDialog SpinningDialog;
	List<RunningAppProcessInfo> procInfos;
	
	private static final String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";
	private static final String APP_PKG_NAME_22 = "pkg";
	
	private static final String APP_DETAILS_PACKAGE_NAME = "com.android.settings";
	private static final String APP_DETAILS_CLASS_NAME = "com.android.settings.InstalledAppDetails";
	private static final String SCHEME = "package";
	/**
	 * Set just before the item-click handler unchecks the select-all box. The select-all listener
	 * then skips its apply-to-all pass once and resets the flag.
	 */
	Boolean isFromCode=false;
	SpinningDialogAsyncTask asyncTask;
	
	private ImageAdapter adapt;
	
	AdView adView;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.ignorelist_layout);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Look up the AdView as a resource and load a request.
        adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
        	@Override
		    public void onAdLoaded() {
		    	adView.setVisibility(View.VISIBLE);
		    }
        	
        	@Override
        	public void onAdFailedToLoad(int errorCode) {
        		adView.setVisibility(View.GONE);
        	}
		});
        mainActivity_status = (TextView)findViewById(R.id.mainActivity_status);
        
        
        mainActivity_selectAll = (CheckBox)findViewById(R.id.mainActivity_selectAll);
        // A toggle by the user applies the new checked state to every row. A change made from code
        // only consumes the isFromCode flag and leaves the rows untouched.
        mainActivity_selectAll.setOnCheckedChangeListener(new OnCheckedChangeListener() {        	
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (!isFromCode){
		    		for(int i=0;i<listofRunningApps.size();i++){				
		    			listofRunningApps.get(i).isSelected = isChecked;			
		    		}
		    		adapt.notifyDataSetChanged();
		    	}
		    	else{
		    		isFromCode = false;
		    	}
				
				
			}
		});
        
        mainActivity_stopBtn = (Button)findViewById(R.id.mainActivity_stopBtn);
        mainActivity_stopBtn.setOnClickListener(new OnClickListener() {        	
        	@Override
        	public void onClick(View v) {
        		Integer i;
        		Boolean closeMeToo = false;
        		Project_Application.ignoreListChanged = true;        		
        		String ignoreList = "";
        		ListView listview = (ListView)findViewById(R.id.mainActivity_ListView);
        		// Walks from the last row down, so removing a selected row does not shift the rows
        		// still to be visited. Unselected rows are appended to the new string in that
        		// reverse order; for example, rows A, B, C with B selected save "C,A".
        		for (i = listview.getCount()-1;i>=0;i--){    	    	     	
					if (listofRunningApps.get(i).isSelected){
						// The index found in listOfRunningPackages is used to index
						// Project_Application.listofRunningApps, so both lists must stay aligned
						// by position.
						Integer index =Project_Application.listOfRunningPackages.indexOf(listofRunningApps.get(i).packageName);
						if(index != -1)
							Project_Application.listofRunningApps.get(index).isIgnored = false;
						
						listofRunningApps.remove(listofRunningApps.get(i));
					}
					else{
						if(!ignoreList.equals("")){
	    	            	ignoreList+=",";
	    	            }        			    	            
	    	            ignoreList+=listofRunningApps.get(i).packageName;    	            
					}
				}				
        		
    	            
				// The rebuilt string replaces the stored one, and commit writes it synchronously.
				// If every row was removed, the stored value becomes empty, which onCreate treats
				// as having no ignore list.
				Project_Application.appPrefs.edit().putString("ignoreList", ignoreList).commit();				
    	            adapt.notifyDataSetChanged();
    	            if(listofRunningApps.size() == 0){
    	            	mainActivity_status.setText("No item in ignore list");
    	        		mainActivity_selectAll.setEnabled(false);
    	        		mainActivity_stopBtn.setEnabled(false);
    	        		sortBtn.setEnabled(false);
    	        	}
    	        	else{
    	        		mainActivity_status.setText(listofRunningApps.size() + " item sorted by " + sortby);
    	        		mainActivity_selectAll.setEnabled(true);
    	        		mainActivity_stopBtn.setEnabled(true);
    	        		sortBtn.setEnabled(true);
    	        	}
    	            
    	            if (closeMeToo){
    	            	finish();
    	            }				    			    	            
			}
		});
        
        sortBtn = (ImageView)findViewById(R.id.mainActivity_sortBtn);
        sortBtn.setOnClickListener(new OnClickListener() {        	
        	@Override
        	public void onClick(View v) {
        		// Each click switches to the other order and re-sorts listofRunningApps in place.
        		// The status text is refreshed, then clearChoices and notifyDataSetChanged redraw
        		// the rows in the new order.
        		if (sortby.equals("Name")){
        			sortProcessesByMemoryUsed();
        			sortby = "Memory";
        			sortBtn.setImageResource(R.drawable.sort);
        		}
        		else{
        			sortProcessesByName();
        			sortby = "Name";
        			sortBtn.setImageResource(R.drawable.sort);
        		}
        		if(listofRunningApps.size() == 0){
	            	mainActivity_status.setText("No item in ignore list");
	        		mainActivity_selectAll.setEnabled(false);
	        		mainActivity_stopBtn.setEnabled(false);
	        		sortBtn.setEnabled(false);
	        	}
	        	else{
	        		mainActivity_status.setText(listofRunningApps.size() + " item sorted by " + sortby);
	        		mainActivity_selectAll.setEnabled(true);
	        		mainActivity_stopBtn.setEnabled(true);
	        		sortBtn.setEnabled(true);
	        	}
        		
        		ListView listview = (ListView)findViewById(R.id.mainActivity_ListView);
        		listview.clearChoices();
        		adapt.notifyDataSetChanged();			    	            
			}
		});
        
		SpinningDialog = new ProgressDialog(this);
        SpinningDialog.setIndeterminate(false);
        SpinningDialog.setMessage("Loading...");
        SpinningDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        SpinningDialog.setCancelable(false);
        
        // An empty stored string skips loading entirely and leaves the controls disabled.
        // Otherwise the list is built and bound directly on the UI thread.
        if (Project_Application.appPrefs.getString("ignoreList", "").equals("")){
        	mainActivity_status.setText("No item in ignore list");
    		mainActivity_selectAll.setEnabled(false);
    		mainActivity_stopBtn.setEnabled(false);
    		sortBtn.setEnabled(false);
    	}
    	else{
    		findRunningServices();
            showRunningServices();
    	}        
	}
	@Override 
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) { 
	  super.onCreateContextMenu(menu, v, menuInfo); 
	  menu.setHeaderTitle("Options");
	  // Item ids 0 and 1 are the values onContextItemSelected switches on.
	  menu.add(0, 0, 0, "Details");
	  menu.add(0, 1, 1, "Remove from ignore list");
		
	}
	@Override 
	public boolean onContextItemSelected(MenuItem item) { 
	  AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
	                   if (item.getItemId() == 0) {
	    	showInstalledAppDetails(listofRunningApps.get(info.position).packageName);
	      return true;
	    }
	   
	    else if (item.getItemId() == 1){
	    	Project_Application.ignoreListChanged = true;
	    	String[] ignoreListArray = Project_Application.appPrefs.getString("ignoreList", "").split(",");
	    	ignoreListArray[info.position] = "";
	    	// Rebuilds the stored string from every displayed row except the pressed one, so its
	    	// order follows the current sort. For example, rows A, B, C with B pressed store
	    	// "A,C".
	    	String ignoreListNew = "";
	    	for (Integer i=0;i<listofRunningApps.size();i++){    	    	     	
 	        	if (i != info.position){
 	        		if(!ignoreListNew.equals("")){
 	        			ignoreListNew+=",";
		            }        			    	            
 	        		ignoreListNew+=listofRunningApps.get(i).packageName;
 	        	}	               
 	        	
	        }
	    	Project_Application.appPrefs.edit().putString("ignoreList", ignoreListNew).commit();
	    	// The shared entry is looked up before the row is removed, because the package name is
	    	// read from that row.
	    	Integer index =Project_Application.listOfRunningPackages.indexOf(listofRunningApps.get(info.position).packageName);
			if(index != -1)
				Project_Application.listofRunningApps.get(index).isIgnored = false;
	    	listofRunningApps.remove(info.position);				    	
	    	adapt.notifyDataSetChanged();
	    	// Refreshes the status text and binds a new adapter over the shortened list.
	    	showRunningServices();
	    	return true;		    			
	    }
	    return false;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean retValue = true;
	    String url;
	    // The rate and more items open a store page through a market: URI, back closes this
	    // screen, and any other id goes to the superclass.
	    switch (item.getItemId())
	    {
	    case R.id.rate:
			url = "market://details?id=com.renvetia.ipconfig";
			Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(url));
			startActivity(intent);
			break;
		case R.id.more:
			url = "market://details?id=com.renvetia.scarynewyear";
			Intent intent2=new Intent(Intent.ACTION_VIEW,Uri.parse(url));
			startActivity(intent2);
			break;
		case R.id.back:
	    	
	    	finish();
			break;
	    default:
	        retValue = super.onOptionsItemSelected(item);
	        break;
	    }
	    return retValue;
	}
	
	public void showInstalledAppDetails(String packageName) {
		Intent intent = new Intent();
		final int apiLevel = Build.VERSION.SDK_INT;
		// From API 9 on, the public app-details settings action takes the package as a package:
		// URI. On older releases, the settings details activity is started by class name and reads
		// the package from an extra, whose key is "pkg" on API 8 and the longer key below that.
		if (apiLevel >= 9) { // 2.3 and above
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri uri = Uri.fromParts(SCHEME, packageName, null);
			intent.setData(uri);
		} else { // below 2.3
			final String appPkgName = (apiLevel == 8 ? APP_PKG_NAME_22
					: APP_PKG_NAME_21);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName(APP_DETAILS_PACKAGE_NAME,
					APP_DETAILS_CLASS_NAME);
			intent.putExtra(appPkgName, packageName);
		}
		startActivity(intent);
	}
	
	/**
	 * Logs memory figures for every running process. The TreeMap orders the pids in ascending
	 * order and maps each one to its process name for the log line. getProcessMemoryInfo is called
	 * once per pid with a one-element array, so each inner loop handles a single MemoryInfo.
	 */
	public void findRunningProcess(){
    	ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
    	List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
    	Map<Integer, String> pidMap = new TreeMap<Integer, String>();
		 for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : procInfos)
		 {
		        pidMap.put(runningAppProcessInfo.pid, runningAppProcessInfo.processName);
		 }
		 Collection<Integer> keys =  pidMap.keySet();
		 
		 for(int key : keys)
		 {
				 int pids[] = new int[1];
				 pids[0] = key;
				 
				 Debug.MemoryInfo[] memoryInfoArray = am.getProcessMemoryInfo(pids);
				 for(Debug.MemoryInfo pidMemoryInfo: memoryInfoArray)
				 {
				        Log.i("advancedtaskkiller", String.format("** MEMINFO in pid %d [%s] **\n", pids[0], pidMap.get(pids[0])));
				        Log.i("advancedtaskkiller"," pidMemoryInfo.getTotalPrivateDirty(): " + pidMemoryInfo.getTotalPrivateDirty() + "\n");
				        Log.i("advancedtaskkiller"," pidMemoryInfo.getTotalPss(): " + pidMemoryInfo.getTotalPss() + "\n");				        
				        Log.i("advancedtaskkiller"," pidMemoryInfo.getTotalSharedDirty(): " + pidMemoryInfo.getTotalSharedDirty() + "\n");
				 }
		 }
	}
	
	public void findRunningServices(){		
		// Cleared first so that repeated calls rebuild the list rather than append to it. Entries
		// are added by reference, so isSelected and memory values are shared with the
		// application-wide list.
		listofRunningApps.clear();
		for(int i=0;i<Project_Application.listofRunningApps.size();i++){
			appDetailsObject process = Project_Application.listofRunningApps.get(i);
			if (process.isIgnored){
				listofRunningApps.add(process);
			}
    	}
		// Sorting is skipped for an empty list; otherwise the current sortby value picks the
		// order.
		if (listofRunningApps.size()>0){
			if (sortby.equals("Name"))
	    		sortProcessesByName();
	    	else
	    		sortProcessesByMemoryUsed();
		}
		
	}
	
	/**
	 * Sets the status text and control states from the row count, registers the list for the
	 * context menu and attaches a fresh ImageAdapter. Called after listofRunningApps is built or
	 * shortened.
	 */
	public void showRunningServices(){
		if(listofRunningApps.size() == 0){
        	mainActivity_status.setText("No item in ignore list");
    		mainActivity_selectAll.setEnabled(false);
    		mainActivity_stopBtn.setEnabled(false);
    		sortBtn.setEnabled(false);
    	}
    	else{
    		mainActivity_status.setText(listofRunningApps.size() + " item sorted by " + sortby);
    		mainActivity_selectAll.setEnabled(true);
    		mainActivity_selectAll.setEnabled(true);
    		sortBtn.setEnabled(true);
    	}
    	ListView listview = (ListView)findViewById(R.id.mainActivity_ListView);
    	listview.clearChoices();
    	registerForContextMenu(listview);		    	
    	
    	
    	// Each call replaces the previous adapter, so adapt always refers to the one the list view
    	// is using.
    	adapt = new ImageAdapter(this);
    	listview.setAdapter(adapt);
    	listview.setOnItemClickListener(new OnItemClickListener() {
    		// A tap flips the row's isSelected value. If select-all was checked, it is unchecked
    		// through isFromCode, so the other rows keep their selections.
    		public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
    			if(listofRunningApps.get(position).isSelected){
    				listofRunningApps.get(position).isSelected = false;
    			}
    			else{
    				listofRunningApps.get(position).isSelected = true;
    			}
    			adapt.notifyDataSetChanged();
    			if (mainActivity_selectAll.isChecked()){
    				isFromCode=true;
    				mainActivity_selectAll.setChecked(false);
    			}
    		}
    	});
	}
	
	/**
	 * Runs findRunningServices off the UI thread, then binds the result on the UI thread in
	 * onPostExecute. The spinner stays shown for the whole span.
	 */
	class SpinningDialogAsyncTask extends AsyncTask<String, String, String> {	   
		@Override
		protected void onPreExecute() {
			super.onPreExecute();	   		
			SpinningDialog.show();	
		}
		
		@Override
		protected String doInBackground(String... params) {
			findRunningServices();
			return null;
		}
		
		@Override
		protected void onPostExecute(String unused) {
			super.onPostExecute(unused);				
			showRunningServices();
			SpinningDialog.dismiss();		
		}		
	}
	
	public void sortProcessesByMemoryUsed(){
    	// Sorts in descending order of appMemoryUsed, so the larger value comes first, for example
    	// 80 before 20. Equal values return 0 and keep their relative order, because
    	// Collections.sort is stable.
    	Collections.sort(listofRunningApps,new Comparator(){     
    	    public int compare( Object o1, Object o2 ) {
    	    	appDetailsObject p1 = (appDetailsObject)o1;
    	    	appDetailsObject p2 = (appDetailsObject)o2;
    	        
    	        int retValue = 0;	        
    	        Integer memUsed1 = p1.appMemoryUsed;
    	        Integer memUsed2 = p2.appMemoryUsed;	
    	       if (memUsed1 < memUsed2){
    	    	   retValue = 1;
    	        }
    	        else if (memUsed1 > memUsed2){
    	        	retValue = -1;
    	        }
    	        return retValue;
    	    }});
    }
    
    public void sortProcessesByName(){
    	// Sorts in ascending order of appName using String.compareTo, which is case-sensitive, so
    	// names starting with an uppercase letter come before lowercase ones.
    	Collections.sort(listofRunningApps,new Comparator(){     
    	    public int compare( Object o1, Object o2 ) {
    	    	appDetailsObject p1 = (appDetailsObject)o1;
    	    	appDetailsObject p2 = (appDetailsObject)o2;
    	        
    	        int retValue = 0;	        
    	        Integer result = p1.appName.compareTo(p2.appName);	        
    	        if (result > 0){
    	        	retValue = 1;
    	        }
    	        else if (result < 0){
    	        	retValue = -1;
    	        }
    	        return retValue;
    	    }});
    }
    
	public void showMemoryStatus(){
		TextView tv = (TextView)findViewById(R.id.mainActivity_infoTextView);
		// FreeMemory reports the RAM that ActivityManager says is available, not storage space.
		String memMessage= FreeMemory() + " free"; 
		tv.setText(memMessage);
    	
    }
    
	private boolean isSystemPackage(PackageInfo pkgInfo)
    {
        return ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }
	
	/**
	 * Reads rows straight from the outer listofRunningApps, so any change to that list must be
	 * followed by notifyDataSetChanged.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Integer[] mThumbIds = {			
			R.drawable.icon,
		};
		
		private LayoutInflater mInflater;

		public ImageAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
		}

		
		public int getCount() {
			return listofRunningApps.size();
		}

		
		public Object getItem(int position) {
			return listofRunningApps.get(position);
		}

		
		/**
		 * Every row reports id 0; the handlers here work from the position instead.
		 */
		public long getItemId(int position) {			
			return 0;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid unneccessary calls
			// to findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is no need
			// to re-inflate it. We only inflate a new View when the view supplied by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.mainactivity_listview_item, null);

				// Creates a ViewHolder and store references to the children views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.appImage = (ImageView) convertView.findViewById(R.id.listItem_appImage);
				holder.appName = (TextView) convertView.findViewById(R.id.listItem_appName);
				holder.appSize = (TextView) convertView.findViewById(R.id.listItem_appSize);
				holder.appSelected= (CheckBox) convertView.findViewById(R.id.listItem_checkBox);
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the child views.
				holder = (ViewHolder) convertView.getTag();
			}

			// Bind the data efficiently with the holder.
			holder.appName.setText(listofRunningApps.get(position).appName);
			// appMemoryUsed is shown as it is, with an "mb" suffix; no unit conversion happens
			// here.
			holder.appSize.setText(String.valueOf(listofRunningApps.get(position).appMemoryUsed)+"mb");
			holder.appImage.setImageDrawable(listofRunningApps.get(position).appImage);
			// The checkbox is set on both branches, because a recycled row may still carry the
			// previous row's checked state.
			if(listofRunningApps.get(position).isSelected){
				holder.appSelected.setChecked(true);
			}
			else{
				holder.appSelected.setChecked(false);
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
	 * Reports the size of the system root partition. Bytes are converted to whole megabytes, then
	 * to whole gigabytes once the value reaches 1024, truncating; for example, 3000 MB gives
	 * "2Gb".
	 */
	public String TotalMemory(){
  		String returnValue = "";
  	    StatFs stat = new StatFs(Environment.getRootDirectory().getAbsolutePath());
  	    long Total;
         long blockSize = stat.getBlockSize();
         long totalBlocks = stat.getBlockCount();
         Total = (totalBlocks * blockSize)/(1024*1024);
         
         if(Total >= 1024){
       	  returnValue=String.valueOf(Total/1024) + "Gb";
         }
         else if(Total < 1024){
       	  returnValue=String.valueOf(Total) + "Mb";
         }
         
  		return returnValue;
    }
    
    /**
     * Uses the same unit rule as TotalMemory but applies it to
     * ActivityManager.MemoryInfo.availMem, the RAM currently available. For example, 1536 MB free
     * gives "1Gb".
     */
    public String FreeMemory(){
    	String returnValue = "";
    	long Free;
    	ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
    	ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
    	activityManager.getMemoryInfo(mi);
    	Free = mi.availMem/(1024*1024);
    	
    	
    	
    	if(Free >= 1024){
    		returnValue=String.valueOf(Free/1024) + "Gb";
        }
        else if(Free < 1024){
  	  		returnValue=String.valueOf(Free) + "Mb";
        }
    	
    	return returnValue;
    }
    
    /**
     * Returns the used space of the root partition in megabytes, as total minus available blocks.
     * Each is converted separately, so truncation can make the result differ by one from the exact
     * figure.
     */
    public long BusyMemory(){
   	    StatFs stat = new StatFs(Environment.getRootDirectory().getAbsolutePath());
   	    long Total;
   	    long Free;
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        long availableBlocks= stat.getAvailableBlocks();
        Total = (totalBlocks * blockSize)/(1024*1024);
        Free = (availableBlocks*blockSize)/(1024*1024);
        long Busy = Total - Free;
     return Busy;
    }
}
