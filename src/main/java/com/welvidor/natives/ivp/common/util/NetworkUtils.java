/*
 * Reports connectivity from ConnectivityManager's per-type NetworkInfo, as the app's own codes
 * NONE, WIFI or MOBILE, or as a plain available flag.
 */
package com.welvidor.natives.ivp.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
	/**
	 * The app's own codes; they differ from ConnectivityManager's type constants.
	 */
	public static final int TYPE_WIFI = 1;
	public static final int TYPE_MOBILE = 2;
	public static final int TYPE_NONE = 0;

	public static int getNetworkType(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		int netType = TYPE_NONE;
		// With no active network the result is TYPE_NONE. Wi-Fi is checked first, so when both are
		// connected the result is TYPE_WIFI; an active network of another type also gives
		// TYPE_NONE.
		if (connectivityManager.getActiveNetworkInfo() != null) {
			if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null
					&& connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
				netType = TYPE_WIFI;
			} else if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
					&& connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
							.isConnected()) {
				netType = TYPE_MOBILE;
			}
		}

		return netType;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// a missing network info counts as available
		if (mobileInfo == null || mobileInfo.isConnected()) {
			return true;
		}

		if (wifiInfo == null || wifiInfo.isConnected()) {
			return true;
		}
		// Reached only when both infos exist and neither is connected.
		return false;
	}

	

}
