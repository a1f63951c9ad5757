/*
 * Builds one ad from a JSON object, reading a missing field as empty text and making the landing
 * address absolute with the saved au_id appended.
 */
package com.fennera.sdk;

import android.content.Context;

import com.fennera.manager.SpManager;

import org.json.JSONObject;

/**
 * One ad of the ad server's list.
 */
public class AdItem {

    public final String title;
    public final String imgUrl;
    public final String landingUrl;

    public AdItem(Context context, String adType, JSONObject json) {
        title = json.optString("pnm");
        imgUrl = json.optString("img");
        // The au_id part stays empty until init has saved one.
        landingUrl = Url.DOMAIN_ROOT + json.optString("purl") + "&au_id=" + SpManager.getString(context, "Key.AUID");
    }
}
