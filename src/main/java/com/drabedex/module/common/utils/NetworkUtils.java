/*
 * Reports whether the device has a usable network by reading the active network from the system
 * connectivity service through the app-wide context. Both checks report false when there is no
 * service or no active network. isNetAvailable asks whether that network is available, and
 * isNetworkConnected asks whether it is connected.
 */
package com.drabedex.module.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/***
 * NetworkUtils
 ***/
public class NetworkUtils {
    private static NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager) AppContextUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isAvailable();
    }

    public static boolean isNetworkConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }
}
