/*
 * Holds two device helpers: whether a network is connected now, and a pixel count converted to
 * density-independent pixels.
 */
package com.fennera.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {

    public static boolean isConnectNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing ConnectivityManager and no active network both count as not connected.
        return info != null && info.isConnected();
    }

    public static float convertpxTodp(Context context, int px) {
        // For example, 300 px at density 2.0 gives 150 dp.
        return px / context.getResources().getDisplayMetrics().density;
    }
}
