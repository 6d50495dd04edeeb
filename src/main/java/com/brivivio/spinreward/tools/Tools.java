/*
 * Static helpers for the app: a debug-level log wrapper and a check of whether the device's active
 * network is connected.
 */
package com.brivivio.spinreward.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Tools {

    public static void Log(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    /**
     * True when the active network is connected; HomeFragment fetches nothing otherwise.
     */
    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and an absent active network both count as offline instead
        // of throwing.
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
