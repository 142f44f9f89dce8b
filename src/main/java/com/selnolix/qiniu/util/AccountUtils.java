/*
 * Tells whether a service with a given class name is running by scanning the list of running
 * services the system reports.
 */
package com.selnolix.qiniu.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 服务工具
 */
public class AccountUtils {

	/**
	 * @param className the service's class name
	 */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for no limit on how many running services are returned.
		List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo service : services) {
				// Compares the full class name exactly, so a simple name without its package never
				// matches.
				if (service.service.getClassName().equals(className)) {
					return true;
				}
			}
		}
		return false;
	}
}
