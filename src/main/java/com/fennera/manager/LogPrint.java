/*
 * Writes debug lines to the Android log under one default tag, unless a caller passes its own.
 */
package com.fennera.manager;

import android.util.Log;

public class LogPrint {

    private static final String TAG = "FenneraSDK";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
