package com.renvetia.advancedtaskkiller;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The device's part of ActivityManager that Robolectric leaves out: the running processes, each
 * one's memory, the free memory, and the processes that killBackgroundProcesses ends. runApp sets
 * the figures.
 */
@Implements(ActivityManager.class)
public class ShadowDeviceActivityManager extends ShadowActivityManager {
	static final Map<Integer, Integer> privateDirtyKb = new HashMap<Integer, Integer>();
	static final List<String> killed = new ArrayList<String>();
	static final List<RunningAppProcessInfo> processes = new ArrayList<RunningAppProcessInfo>();
	static long availMem;
	static int nextPid;

	/** Clears the device: only this app running, 700 MB free. */
	static void clear() {
		privateDirtyKb.clear();
		killed.clear();
		processes.clear();
		availMem = 700L * 1048576;
		nextPid = 1000;
		start(RuntimeEnvironment.getApplication().getPackageName(), 8192);
	}

	/** Installs the package and starts one process of it for each figure, in kB of private dirty memory. */
	static void runApp(String packageName, String label, boolean system, int... processKb) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		start(packageName, processKb);
	}

	private static void start(String packageName, int... processKb) {
		for (int kb : processKb) {
			int pid = nextPid++;
			privateDirtyKb.put(pid, kb);
			processes.add(new RunningAppProcessInfo(packageName + ":" + pid, pid, new String[] {packageName}));
		}
	}

	/** A device hands the list over in an ArrayList, which the app's scans cast to. */
	@Implementation
	protected List<RunningAppProcessInfo> getRunningAppProcesses() {
		return new ArrayList<RunningAppProcessInfo>(processes);
	}

	@Implementation
	protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
		Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
		for (int i = 0; i < pids.length; i++) {
			infos[i] = new Debug.MemoryInfo();
			Integer kb = privateDirtyKb.get(pids[i]);
			infos[i].dalvikPrivateDirty = kb == null ? 0 : kb;
		}
		return infos;
	}

	@Implementation
	protected void getMemoryInfo(ActivityManager.MemoryInfo outInfo) {
		outInfo.availMem = availMem;
	}

	/** Ends the package's processes, and their memory becomes free. */
	@Implementation
	protected void killBackgroundProcesses(String packageName) {
		super.killBackgroundProcesses(packageName);
		killed.add(packageName);
		for (Iterator<RunningAppProcessInfo> it = processes.iterator(); it.hasNext();) {
			RunningAppProcessInfo process = it.next();
			if (process.pkgList[0].equals(packageName)) {
				availMem += privateDirtyKb.remove(process.pid) * 1024L;
				it.remove();
			}
		}
	}
}
