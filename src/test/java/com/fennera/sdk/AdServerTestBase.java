package com.fennera.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

/**
 * A MockWebServer set as the HTTP proxy stands in for the ad server and the image host: it sees each request's full
 * URL in its request line. The banner request gets bannerResponse, the au_id request the text auid, others a 404.
 */
public abstract class AdServerTestBase {

    static MockWebServer server;
    static final List<String> requests = new CopyOnWriteArrayList<>();
    static volatile MockResponse bannerResponse;
    static volatile String auid = "auid-1";

    final List<String> callbacks = new CopyOnWriteArrayList<>();
    Activity activity;

    @BeforeClass
    public static void startServer() throws IOException {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String line = request.getRequestLine();
                requests.add(line);
                if (line.contains(Url.API_MOBILE_BANNER)) return bannerResponse;
                if (line.contains(Url.API_AUID)) return new MockResponse().setBody(auid);
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @AfterClass
    public static void stopServer() throws IOException {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.shutdown();
    }

    @Before
    public void setUp() {
        requests.clear();
        FenneraSDK.mIBannerAdCallback = (loaded, code) -> callbacks.add(loaded + "/" + code);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    static String banner(String item) {
        return "{\"client\":[{\"length\":1,\"target\":\"a\",\"data\":[" + item + "]}]}";
    }

    /** Adds the banner at the given height to the activity's content. */
    <T extends ViewGroup> T show(T banner, int height) {
        activity.setContentView(banner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
        return banner;
    }

    static boolean await(BooleanSupplier done) throws InterruptedException {
        return await(8000, done);
    }

    /** Runs the main looper while requests go out, until done or the time has passed; tells whether done. */
    static boolean await(long millis, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        return done.getAsBoolean();
    }

    static boolean requested(String url) {
        return requests.stream().anyMatch(line -> line.contains(url));
    }
}
