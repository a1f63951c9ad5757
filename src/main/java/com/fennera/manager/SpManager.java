/*
 * Keeps the SDK's strings in one private SharedPreferences file that every caller reads and writes
 * through this class, so values saved by init are the ones banners later read.
 */
package com.fennera.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class SpManager {

    private static final String PREF_NAME = "fennera_sdk";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The saved value, or "" while none is saved.
     */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        // apply saves in the background, but a read right after already sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }
}
