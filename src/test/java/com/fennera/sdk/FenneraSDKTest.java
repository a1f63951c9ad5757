/*
 * Robolectric tests of init and of a RectBannerView's first load against the base class's mock ad
 * server. Each test starts the SDK, shows a banner or does both, then runs the main looper with
 * await until a callback or request shows up. The tests check the saved media values and the
 * single au_id request. They check that a banner made before init still loads once init runs, and
 * that nothing is requested without a network. They also check the height a banner's child takes
 * from given layout params or from the default dimension.
 */
package com.fennera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.fennera.manager.SpManager;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FenneraSDKTest extends AdServerTestBase {

    @Before
    public void answerWithAnAd() {
        // This runs after the base class's setUp, since JUnit runs superclass @Before methods
        // first, and gives the banner request one image ad.
        bannerResponse = new MockResponse().setBody(banner("{\"purl\":\"/c?id=1\",\"img\":\"//img.adcdn.example/sdk.png\"}"));
    }

    @Test
    public void initSavesValuesAndAsksAuidOnce() throws InterruptedException {
        // A fresh value per run means the wait below succeeds only when this call's answer has
        // been saved.
        auid = "auid-" + System.nanoTime();
        FenneraSDK.init(activity, "us1", "s1");
        assertEquals("us1", SpManager.getString(activity, "Key.FENNERA_MEDIA_US_VALUE"));
        assertEquals("s1", SpManager.getString(activity, "Key.FENNERA_MEDIA_BANNER_S_VALUE"));
        assertTrue(await(() -> auid.equals(SpManager.getString(activity, "Key.AUID"))));
        // The trailing space matches the end of the URL in the request line, so the query must be
        // exactly us=us1.
        assertTrue(requested("http://www.adserver.example/servlet/auid?us=us1 "));

        FenneraSDK.init(activity, "us1", "s1");
        // await with a condition that is never true just idles the looper for the full second,
        // giving any extra request time to arrive.
        await(1000, () -> false);
        // The second init finds the saved au_id, so the first request is still the only one on
        // record.
        assertEquals(1, requests.size());
    }

    @Test
    public void bannerMadeBeforeInitLoadsAfterIt() throws InterruptedException {
        show(new RectBannerView(activity), ViewGroup.LayoutParams.WRAP_CONTENT);
        await(1000, () -> false);
        // Without init the shown banner gives no callback.
        assertTrue(callbacks.isEmpty());
        FenneraSDK.init(activity, "us1", "s1");
        // Calling init while the banner is already on screen is enough to get one successful
        // callback.
        assertTrue(await(() -> !callbacks.isEmpty()));
        assertEquals("[true/0]", callbacks.toString());
    }

    @Test
    public void noNetworkMakesNoRequest() throws InterruptedException {
        // With no active network, isConnectNetwork reports false for every caller.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        FenneraSDK.init(activity, "us1", "s1");
        show(new RectBannerView(activity), ViewGroup.LayoutParams.WRAP_CONTENT);
        await(1000, () -> false);
        // Neither init nor the banner sends a request, and no callback arrives.
        assertTrue(requests.isEmpty());
        assertTrue(callbacks.isEmpty());
    }

    @Test
    public void placedBannerTakesParentOrDefaultHeight() throws InterruptedException {
        FenneraSDK.init(activity, "us1", "s1");
        // Layout params passed to the constructor set the child's height, 120 here, although the
        // banner itself is added with wrap_content.
        RectBannerView banner = show(new RectBannerView(activity,
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 120)), ViewGroup.LayoutParams.WRAP_CONTENT);
        assertTrue(await(() -> !callbacks.isEmpty()));
        assertEquals(120, banner.getChildAt(0).getLayoutParams().height);

        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.layout_width, "match_parent")
                .addAttribute(android.R.attr.layout_height, "wrap_content").build();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        RectBannerView fromXml = new RectBannerView(activity, attrs);
        parent.addView(fromXml, parent.generateLayoutParams(attrs));
        assertTrue(await(() -> fromXml.getChildCount() > 0));
        // A banner built from attributes with a wrap_content height falls back to the
        // rect_banner_height dimension for its child.
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.rect_banner_height),
                fromXml.getChildAt(0).getLayoutParams().height);
    }

    @Test
    public void xmlBannerInThemedContextLoadsItsImage() throws InterruptedException {
        bannerResponse = new MockResponse().setBody(banner("{\"purl\":\"/c?id=2\",\"img\":\"//img.adcdn.example/themed.png\"}"));
        FenneraSDK.init(activity, "us1", "s1");
        AttributeSet attrs = Robolectric.buildAttributeSet().build();
        // The banner gets a theme-wrapping context rather than the activity itself.
        show(new RectBannerView(new ContextThemeWrapper(activity, android.R.style.Theme_Material_Light), attrs),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The protocol-relative img address is requested over http.
        assertTrue(await(() -> requested("http://img.adcdn.example/themed.png")));
        assertEquals("[true/0]", callbacks.toString());
    }
}
