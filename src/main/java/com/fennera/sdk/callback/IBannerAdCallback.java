package com.fennera.sdk.callback;

/**
 * Set by the host app on FenneraSDK.mIBannerAdCallback to learn how a banner loaded.
 */
public interface IBannerAdCallback {
    /**
     * @param loaded true when an ad is shown
     * @param code   0 loaded, -1 no ad to show, -2 bad answer or failed request
     */
    void onLoadedAdInfo(boolean loaded, int code);
}
