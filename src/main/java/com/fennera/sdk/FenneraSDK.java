/*
 * Holds the SDK's start-up step and the host's banner callback. init stores the media values under
 * the preference keys that banners read. Then, only when no au_id is stored yet and a network is
 * connected, it sends one asynchronous GET for it. A trimmed, non-empty response body is saved as
 * the au_id, and any failure is only logged. Once an au_id is saved, later init calls store the
 * values again but send no request.
 */
package com.fennera.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.fennera.manager.LogPrint;
import com.fennera.manager.RetrofitService;
import com.fennera.manager.SpManager;
import com.fennera.manager.Utils;
import com.fennera.sdk.callback.IBannerAdCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FenneraSDK {

    /**
     * Told by RectBannerView whether its ad loaded; the host app sets it.
     */
    public static IBannerAdCallback mIBannerAdCallback;

    /**
     * Saves the media's values that the banners read and, while no au_id is saved, asks the ad server for one.
     */
    public static void init(Context context, String us, String bannerS) {
        // The application context outlives the passed activity, so the pending network callback
        // holds no activity.
        final Context appContext = context.getApplicationContext();
        SpManager.putString(appContext, "Key.FENNERA_MEDIA_US_VALUE", us);
        SpManager.putString(appContext, "Key.FENNERA_MEDIA_BANNER_S_VALUE", bannerS);

        // A saved au_id or a missing network ends init here, after the media values are already
        // stored.
        if (!TextUtils.isEmpty(SpManager.getString(appContext, "Key.AUID")) || !Utils.isConnectNetwork(appContext)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("us", us);
        RetrofitService.api().CommonGetAPI(Url.API_AUID, params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        // string() reads the whole body; surrounding whitespace or a trailing
                        // newline is dropped, and an all-blank answer saves nothing.
                        String auid = response.body().string().trim();
                        if (!TextUtils.isEmpty(auid)) {
                            SpManager.putString(appContext, "Key.AUID", auid);
                        }
                    } catch (IOException e) {
                        LogPrint.d("ERROR", "au_id error => " + e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failed request leaves the au_id unsaved, so the next init asks again.
                LogPrint.d("ERROR", "au_id error => " + t.getMessage());
            }
        });
    }
}
