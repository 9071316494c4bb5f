/*
 * Reports whether the active network is available and connected, using the context passed to
 * isOnline. init only stores a context statically and returns the eagerly built singleton.
 */
package com.valnevo.gs5sumhd;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkChecker {

	private static NetworkChecker instance = new NetworkChecker();
	
	ConnectivityManager connectivityManager;

	boolean connected = false;

	static Context appContext;

	public static NetworkChecker init(Context context) {
		appContext = context;
		return instance;
	}	

	public boolean isOnline(Context context) {
		try {
			connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			connected = networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
			return connected;
		} catch (Exception e) {
			Log.v("connectivity", e.toString());
		}
		return connected;
	}
}
