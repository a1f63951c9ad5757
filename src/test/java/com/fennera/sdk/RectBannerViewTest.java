/*
 * Robolectric tests of what RectBannerView shows for each kind of ad-server answer. load sets the
 * answer, starts the SDK, shows a wrap_content banner and waits for the first callback. Each test
 * then checks the callback's loaded/code pair, the image requests that passed through the proxy,
 * and the views the banner built. The answers cover a product ad, sized image ads in portrait and
 * landscape, and a square image with text. They also cover a tap on the ad, no fill, a bad body
 * and a dropped connection.
 */
package com.fennera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennera.manager.SpManager;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class RectBannerViewTest extends AdServerTestBase {

    /** A product ad whose images are named after the test: Glide joins a load of the same image left by another. */
    static String product(String name) {
        // Price 12300 is expected back in comma form, logo2 is a bare name joined to
        // FENNERA_IMAGE_URL, and img is protocol-relative.
        return "{\"pcode\":\"P100\",\"purl\":\"/servlet/click?pcode=P100\",\"pnm\":\"Red shoes\",\"price\":\"12300\","
                + "\"logo2\":\"" + name + "-mark.png\",\"img\":\"//img.adcdn.example/p/" + name + ".jpg\"}";
    }

    /** Starts the SDK, shows a wrap_content banner for the given answer and waits for the callback. */
    RectBannerView load(MockResponse answer) throws InterruptedException {
        // bannerResponse is static and read on the server's thread, so it must be set before the
        // banner sends its request.
        bannerResponse = answer;
        FenneraSDK.init(activity, "us1", "s1");
        RectBannerView banner = show(new RectBannerView(activity), ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only the first callback is awaited; the tests then compare the whole list, so a second
        // callback would fail them.
        assertTrue(await(() -> !callbacks.isEmpty()));
        return banner;
    }

    @Test
    public void showsProductBanner() throws InterruptedException {
        RectBannerView banner = load(new MockResponse().setBody(banner(product("shoes"))));
        assertEquals("[true/0]", callbacks.toString());
        // The mark image is requested under the image host prefix, and the product image is
        // requested over http.
        assertTrue(await(() -> requested(Url.FENNERA_IMAGE_URL + "shoes-mark.png") && requested("http://img.adcdn.example/p/shoes.jpg")));
        assertEquals("Red shoes", ((TextView) banner.findViewById(R.id.t_title)).getText().toString());
        // 12300 is shown with a thousands comma and the suffix the layout adds.
        assertEquals("12,300원", ((TextView) banner.findViewById(R.id.t_price)).getText().toString());
        assertEquals(View.VISIBLE, banner.getChildAt(0).getVisibility());
    }

    @Test
    public void showsFirstImageInPortrait() throws InterruptedException {
        RectBannerView banner = load(new MockResponse().setBody(banner("{\"purl\":\"/c?id=7\",\"mimg_300_65\":\"//img.adcdn.example/a.swf\","
                + "\"mimg_728_90\":\"//img.adcdn.example/b728.png\",\"mimg_960_100\":\"//img.adcdn.example/c960.png\"}")));
        assertEquals("[true/0]", callbacks.toString());
        // Of the three sized images, the 728 one is requested in portrait, and the 960 one never
        // is.
        assertTrue(await(() -> requested("http://img.adcdn.example/b728.png")));
        assertFalse(requested("c960.png"));
        // Portrait expects FIT_XY, while the landscape test below expects FIT_CENTER.
        assertEquals(ImageView.ScaleType.FIT_XY, ((ImageView) banner.findViewById(R.id.t_img)).getScaleType());
    }

    @Test
    @Config(qualifiers = "land")
    public void showsImageInLandscapeLayout() throws InterruptedException {
        RectBannerView banner = load(new MockResponse().setBody(banner("{\"purl\":\"/c?id=9\",\"mimg_960_100\":\"//img.adcdn.example/land.jpg\"}")));
        assertEquals("[true/0]", callbacks.toString());
        assertEquals(ImageView.ScaleType.FIT_CENTER, ((ImageView) banner.findViewById(R.id.t_img)).getScaleType());
    }

    @Test
    public void showsSquareImageWithItsText() throws InterruptedException {
        // An empty mimg_300_65 does not stop the ad; the square img and the desc_web text are
        // shown instead.
        RectBannerView banner = load(new MockResponse().setBody(banner(
                "{\"purl\":\"/c?id=8\",\"mimg_300_65\":\"\",\"img\":\"//img.adcdn.example/sq.gif\",\"desc_web\":\"Big sale\"}")));
        assertEquals("[true/0]", callbacks.toString());
        assertEquals("Big sale", ((TextView) banner.findViewById(R.id.c_text)).getText().toString());
        assertTrue(await(() -> requested("http://img.adcdn.example/sq.gif")));
    }

    @Test
    public void tapOpensAdPageWithAuid() throws InterruptedException {
        RectBannerView banner = load(new MockResponse().setBody(banner(product("tap"))));
        // Waiting for the saved au_id lets the expected landing address include it.
        assertTrue(await(() -> !SpManager.getString(activity, "Key.AUID").isEmpty()));
        banner.getChildAt(0).performClick();
        // Robolectric records the started activity instead of opening it, so the VIEW intent's
        // data can be compared directly.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Url.DOMAIN_ROOT + "/servlet/click?pcode=P100&au_id=" + auid, intent.getDataString());
    }

    @Test
    public void noFillEmptiesBanner() throws InterruptedException {
        // A plain result=none text answer is reported as no fill, -1, and leaves the banner with
        // no children.
        RectBannerView banner = load(new MockResponse().setBody("result=none&userid=sampleuser01"));
        assertEquals("[false/-1]", callbacks.toString());
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void badBodyOrFailedRequestTellsMinusTwo() throws InterruptedException {
        // Well-formed JSON with an empty client array is reported as a bad answer, -2, and the
        // banner is emptied.
        RectBannerView banner = load(new MockResponse().setBody("{\"client\":[]}"));
        assertEquals("[false/-2]", callbacks.toString());
        assertEquals(0, banner.getChildCount());

        // The list is cleared so the second load waits for a new callback.
        callbacks.clear();
        // The server drops the connection without answering; the failed request also reports -2.
        load(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
        assertEquals("[false/-2]", callbacks.toString());
    }
}
