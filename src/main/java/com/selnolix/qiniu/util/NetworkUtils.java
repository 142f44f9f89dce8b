/*
 * Answers connectivity questions from the active network that ConnectivityManager reports: any
 * connection, Wi-Fi, mobile data, and whether the link suits a live stream. Every check goes
 * through getActiveNetwork and treats a missing network as not connected.
 */
package com.selnolix.qiniu.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络状态工具
 */
public class NetworkUtils {

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isMobileConnected(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * Good enough for a live stream: Wi-Fi or Ethernet, or mobile data on 3.5G/4G, not roaming.
	 */
	public static boolean isNetworkStable(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info == null || !info.isConnected() || info.isRoaming()) {
			return false;
		}
		// Any connected type other than mobile, such as Wi-Fi or Ethernet, counts as stable; only
		// mobile links are judged by subtype.
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return true;
		}
		// Only the listed fast subtypes pass; any other, for example EDGE or UMTS, falls to
		// default and returns false.
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_LTE:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			return true;
		default:
			return false;
		}
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null manager yields null, which each caller reads as no network.
		return manager == null ? null : manager.getActiveNetworkInfo();
	}
}
