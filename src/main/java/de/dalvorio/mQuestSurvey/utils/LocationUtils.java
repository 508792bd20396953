/*
 * Reports whether a Wi-Fi or mobile data network is connected or connecting, despite the class
 * name.
 */
package de.dalvorio.mQuestSurvey.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class LocationUtils {

	public static boolean providerAvailable(Context context) {
		ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean networkAvailable = networkInfo != null && networkInfo.isConnectedOrConnecting();
		
		// Mobile data is checked only when Wi-Fi is not available, and a null NetworkInfo counts
		// as not available.
		if(!networkAvailable) {
			networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			networkAvailable = networkInfo != null && networkInfo.isConnectedOrConnecting();
		}
		
		return networkAvailable;
	}

}
