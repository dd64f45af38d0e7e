/*
 * Reports whether the app's active network is a mobile network that is connected.
 */
package com.cyleren;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public abstract class NetworkUtils {

    public static boolean isMobileConnected(Application application) {
        boolean networkConnectedResult = false;

        try {
            // Any exception while querying the system service is caught, and the method returns
            // false.
            ConnectivityManager connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager == null) {
                return false;
            }

            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // All three conditions must hold; no active network, a non-mobile type or a
            // disconnected network each give false.
            if (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE && activeNetworkInfo.isConnected()) {
                networkConnectedResult = true;
            }
        } catch (Exception e) {
            e.getMessage();
        }

        return networkConnectedResult;
    }
}
