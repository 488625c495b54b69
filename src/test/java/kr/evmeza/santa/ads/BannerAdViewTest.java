/*
 * Exercises BannerAdView against the local AdServer from TestSupport: loading an HTML banner, the
 * timed refresh and when it pauses, the no-ad codes for bad answers, and click handling. Each test
 * builds an activity that holds the banner and records listener events in order. The helpers
 * advance the main looper on Robolectric's virtual clock and count the hits the server logs on the
 * ad path. When a test needs other answers it starts a MockWebServer and resets santa.ad.url, so
 * later loads and refreshes go there.
 */
package kr.evmeza.santa.ads;

import static kr.evmeza.santa.TestSupport.waitFor;
import static kr.evmeza.santa.TestSupport.waitForHit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebViewClient;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.Arrays;

import adserver.AdServer;
import kr.evmeza.santa.TestSupport;
import kr.evmeza.santa.ads.view.HtmlWebView;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BannerAdViewTest {
    private AdServer server;
    private Activity activity;
    private BannerAdView banner;
    private final TestSupport.Events events = new TestSupport.Events();

    @Before
    public void setUp() throws Exception {
        // startServer sets santa.ad.url, so it has to run before any banner loads.
        server = TestSupport.startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        banner = new BannerAdView(activity);
        activity.setContentView(banner);
        banner.setOnAdListener(events);
    }

    @After
    public void tearDown() {
        // As the refresh test shows, onDestroy stops any further refresh requests from this
        // banner.
        banner.onDestroy();
        server.stop();
    }

    private HtmlWebView loadBanner() {
        banner.setAdUnitId("banner-html");
        banner.loadAd();
        // The ad's WebView becomes the banner's only child; waitFor keeps idling the main looper
        // until the answer has been handled.
        waitFor(() -> banner.getChildCount() == 1);
        return (HtmlWebView) banner.getChildAt(0);
    }

    private long requests() {
        // Only ad requests are counted, because impression, click and media hits are also logged
        // in server.hits().
        return server.hits().stream().filter(h -> h.startsWith("/adserver/adv2")).count();
    }

    private void idle(int seconds) throws InterruptedException {
        // idleFor moves the virtual clock, so a 30 s refresh timer fires at once without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Thread.sleep(300); // lets requests already sent arrive before a count
    }

    @Test
    public void htmlBannerLoadsAtItsSizeAndShows() {
        HtmlWebView webView = loadBanner();
        assertEquals(Arrays.asList("load", "show"), events.list);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Sample banner"));
        float density = activity.getResources().getDisplayMetrics().density;
        // The 320 by 50 dp size is converted to pixels and rounded: at density 1.5 the width is
        // (int) (480 + 0.5) = 480 and the height (int) (75 + 0.5) = 75.
        assertEquals((int) (320 * density + 0.5f), webView.getLayoutParams().width);
        assertEquals((int) (50 * density + 0.5f), webView.getLayoutParams().height);
    }

    @Test
    public void refreshFollowsBackoffVisibilityScreenAndDestroy() throws Exception {
        loadBanner(); // refresh_time 30 s: first wait 30 s * (long) 1.5^1 = 30 s
        // After 29 s there is still only the first request; the refresh is due at the 30th second.
        idle(29);
        assertEquals(1, requests());
        idle(1);
        // The refresh adds a second ad request and one more listener event after load and show.
        waitFor(() -> requests() == 2 && events.list.size() == 3);

        // While the window is hidden, 100 s pass with no request; once it is visible again, one
        // request follows within 30 s.
        banner.onWindowVisibilityChanged(View.GONE);
        idle(100);
        assertEquals(2, requests());
        banner.onWindowVisibilityChanged(View.VISIBLE);
        idle(30);
        waitFor(() -> requests() == 3 && events.list.size() == 4);

        // Screen off stops the refresh in the same way, and USER_PRESENT starts it again.
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(100);
        assertEquals(3, requests());
        activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle(30);
        waitFor(() -> requests() == 4 && events.list.size() == 5);

        // After onDestroy, even 600 s of virtual time produce no fourth request.
        banner.onDestroy();
        idle(600);
        assertEquals(4, requests());
    }

    @Test
    public void failedRefreshWaitsLonger() throws Exception {
        loadBanner();
        // Both queued 204 answers count as failures, so the first refresh fails and the one after
        // it is pushed back.
        MockWebServer mock = new MockWebServer();
        mock.enqueue(new MockResponse().setResponseCode(204));
        mock.enqueue(new MockResponse().setResponseCode(204));
        mock.start();
        System.setProperty("santa.ad.url", mock.url("/").toString());
        // The first refresh, 30 s after the load, goes to the mock and adds one event.
        idle(30);
        waitFor(() -> events.list.size() == 3);
        // a non-200 answer raises the exponent: 30 s * (long) 1.5^2 = 60 s after it
        idle(59);
        // Only one request in 59 s; (long) 2.25 is 2, so the second request is due at exactly 60
        // s.
        assertEquals(1, mock.getRequestCount());
        idle(1);
        waitFor(() -> events.list.size() == 4);
        mock.shutdown();
    }

    @Test
    public void noFillReportsTheCode() throws Exception {
        // The local server has nothing for this unit id and answers with a 204.
        banner.setAdUnitId("no-such-unit");
        banner.loadAd();
        waitFor(() -> events.list.size() == 1);
        // a 204 has no body, which is reported before the status is looked at
        assertEquals("noAd:BAD_BODY", events.list.get(0));

        MockWebServer mock = new MockWebServer();
        // Three more answers, each expected to be reported as NO_FILL: an unknown ad_type 9 with
        // result_code 200, a body that is not JSON, and a connection dropped before any reply.
        mock.enqueue(new MockResponse().setBody("{\"ad_type\": 9, \"result_code\": 200}"));
        mock.enqueue(new MockResponse().setBody("not json"));
        mock.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        mock.start();
        System.setProperty("santa.ad.url", mock.url("/").toString());
        // Each load waits for its own event, so the queued answers are used one at a time in
        // order.
        for (int i = 2; i <= 4; i++) {
            banner.loadAd();
            final int count = i;
            waitFor(() -> events.list.size() == count);
        }
        assertEquals(Arrays.asList("noAd:BAD_BODY", "noAd:NO_FILL", "noAd:NO_FILL", "noAd:NO_FILL"), events.list);

        // a video whose VAST does not parse shows nothing
        mock.enqueue(new MockResponse().setBody("{\"ad_type\": 4, \"result_code\": 200, \"video\": \"not vast\"}"));
        // A video answer first reports load, then VIDEO_DOWNLOAD_ERROR once its VAST fails, and
        // the banner is left with no child view.
        banner.loadAd();
        waitFor(() -> events.list.size() == 6);
        assertEquals(Arrays.asList("load", "noAd:VIDEO_DOWNLOAD_ERROR"), events.list.subList(4, 6));
        assertEquals(0, banner.getChildCount());
        mock.shutdown();
    }

    @Test
    public void withoutAdUnitIdNothingIsRequested() throws Exception {
        // No ad unit id is set; the sleep and idle give any request or callback time to appear
        // before the checks.
        banner.loadAd();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.hits().isEmpty());
        assertTrue(events.list.isEmpty());
    }

    @Test
    public void clickOpensClickUrlWithDestinationAndInterceptorFiresBareUrl() throws Exception {
        HtmlWebView webView = loadBanner();
        // The banner's WebViewClient is called directly to stand for a link tapped inside the ad.
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // The tapped URL is not opened itself: MotiviBrowser gets the server's click URL, with the
        // destination URL-encoded as redirect_url.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.com/landing"));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MotiviBrowser.class.getName(), opened.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/click?unit=banner-html&redirect_url="
                        + URLEncoder.encode("https://example.com/landing", "UTF-8"),
                opened.getStringExtra(MotiviBrowser.URL_KEY));
        // Index 2 comes after load and show.
        assertEquals("click", events.list.get(2));

        // An interceptor that returns true takes over opening the link; the click URL is still
        // requested from the server, but no activity starts and no click event is added.
        banner.setOnClickInterceptor(url -> true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.com/landing"));
        waitForHit(server, "/click?unit=banner-html&redirect_url=");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(3, events.list.size());
    }
}
