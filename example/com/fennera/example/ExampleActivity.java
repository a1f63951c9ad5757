package com.fennera.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.fennera.sdk.FenneraSDK;
import com.fennera.sdk.RectBannerView;

/**
 * The example host app: starts the SDK, listens to the banner and shows it.
 */
public class ExampleActivity extends Activity {

    /** What the callback was told, once it was. */
    public volatile String answer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FenneraSDK.init(this, "example_us", "example_banner_s");
        FenneraSDK.mIBannerAdCallback = (loaded, code) -> {
            answer = "onLoadedAdInfo(" + loaded + ", " + code + ")";
            System.out.println(answer);
        };
        addContentView(new RectBannerView(this),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
