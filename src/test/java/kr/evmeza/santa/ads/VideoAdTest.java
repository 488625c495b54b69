/*
 * Drives the SDK's video ad paths under Robolectric: banner, interstitial and native video ads
 * load from the AdServer started in setUp, play on as main-looper time is advanced, and each test
 * checks the listener events gathered in events and the tracking paths the server logged. Two
 * tests swap in a MockWebServer through the santa.ad.url system property to shape ad responses and
 * media failures, and one builds players directly from a VastVideoConfig to count error reports.
 * JUnit makes a new instance per test, so events starts empty each time, and tearDown stops that
 * test's server.
 */
package kr.evmeza.santa.ads;

import static kr.evmeza.santa.TestSupport.waitFor;
import static kr.evmeza.santa.TestSupport.waitForHit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import ad.ui.CloseButton;
import adserver.AdServer;
import config.VastVideoConfig;
import kr.evmeza.santa.TestSupport;
import kr.evmeza.santa.ads.view.ExoVastPlayerView;
import kr.evmeza.santa.ads.view.NativeAd;
import kr.evmeza.santa.ads.view.NativeVideoView;
import kr.evmeza.santa.ads.view.NativeViewBinder;
import kr.evmeza.santa.utils.VideoUtils;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import vast.VastTrackingEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {
    private AdServer server;
    private Activity activity;
    /**
     * Records listener callbacks as strings such as "load", "show" or "noAd:" plus a reason; the
     * assertions compare whole lists, so both order and count matter.
     */
    private final TestSupport.Events events = new TestSupport.Events();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // setup() takes the Activity through create, start and resume, so views set as its content
        // can be attached and laid out.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Plays on in steps of main-looper time until the hit arrives. */
    private void playUntilHit(String text) {
        waitFor(() -> {
            // Each poll moves the main looper's clock 100 ms forward and runs the callbacks due in
            // that window before the log is checked; contains lets the text match anywhere in a
            // logged path and query.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return server.hits().stream().anyMatch(h -> h.contains(text));
        });
    }

    @Test
    public void videoBannerPlaysTracksAndOpensClickThrough() {
        BannerAdView banner = new BannerAdView(activity);
        activity.setContentView(banner);
        banner.setOnAdListener(events);
        banner.setAdUnitId("video-vast");
        banner.loadAd();
        // The ad view becomes the banner's only child once loading finishes; the cast below
        // depends on a video unit giving an ExoVastPlayerView.
        waitFor(() -> banner.getChildCount() == 1);
        ExoVastPlayerView player = (ExoVastPlayerView) banner.getChildAt(0);
        // Both callbacks must have fired, load before show, before playback is checked.
        assertEquals(Arrays.asList("load", "show"), events.list);
        waitForHit(server, "/media/sample.mp4");
        waitForHit(server, "/vast/impression?unit=video-vast");
        waitForHit(server, "/vast/start?unit=video-vast");

        // Playback runs to the end first, so every progress ping is already logged; a midpoint at
        // t=1.5 s fits a 3 s clip, since the midpoint is half the duration.
        playUntilHit("/vast/complete?unit=video-vast");
        assertTrue(server.hits().stream().anyMatch(h -> h.startsWith("/vast/midpoint?unit=video-vast&t=00:00:01.5")));
        assertTrue(server.hits().stream().anyMatch(h -> h.startsWith("/vast/thirdQuartile?unit=video-vast")));

        // An ACTION_UP alone is enough here to trigger the click-through, which is then checked
        // through the next started Activity.
        player.getPlayerView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertTrue(opened.getStringExtra(MotiviBrowser.URL_KEY).startsWith(server.baseUrl() + "/click?unit=video-vast"));
        waitForHit(server, "/vast/clicktracking?unit=video-vast");
        banner.onDestroy();
    }

    @Test
    public void videoInterstitialShowsThroughLauncherAndReportsEvents() {
        InterstitialAd interstitial = new InterstitialAd(activity, "video-vast");
        interstitial.setOnAdListener(events);
        interstitial.setTimer(5);
        interstitial.loadAd();
        waitFor(interstitial::isReady);

        // a show that fails reaches the listener
        assertTrue(interstitial.show());
        // show() starts MotiviVideoActivity instead of drawing in place; Robolectric only records
        // the start, so the intent is taken here and launched by hand.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MotiviVideoActivity.class.getName(), intent.getComponent().getClassName());
        // The copy lacks the vast_video_config extra, so the video Activity starts without its
        // config while the original intent stays intact.
        Intent broken = new Intent(intent);
        broken.removeExtra("vast_video_config");
        Robolectric.buildActivity(MotiviVideoActivity.class, broken).setup();
        // Idling runs whatever the failed start posted to the main looper before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        // No show entry is recorded for the failed attempt.
        assertEquals(Arrays.asList("load", "noAd:FULLSCREEN_SHOW_ERROR"), events.list);

        // The same loaded ad can still be shown after the failed show.
        assertTrue(interstitial.show());
        ActivityController<MotiviVideoActivity> controller =
                Robolectric.buildActivity(MotiviVideoActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Index 2 comes after "load" and the earlier noAd entry.
        assertEquals("show", events.list.get(2));
        // The content root's first child is the video container; its child at index 2 is the close
        // button, hidden while the video plays.
        ViewGroup container = (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        CloseButton close = (CloseButton) container.getChildAt(2);
        assertEquals(View.GONE, close.getVisibility());
        playUntilHit("/vast/complete?unit=video-vast");
        // The close button appears only once playback has reached complete.
        assertEquals(View.VISIBLE, close.getVisibility());

        // The tap goes to the button's first child, the view that handles it.
        close.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(controller.get().isFinishing());
        // Taking the controller through pause, stop and destroy ends the Activity's lifecycle
        // before the interstitial itself is destroyed.
        controller.pause().stop().destroy();
        interstitial.onDestroy();
    }

    @Test
    public void nativeVideoPlaysWhileOnScreenAndRemembersSound() {
        ScrollView scroll = new ScrollView(activity);
        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(activity);
        title.setId(View.generateViewId());
        NativeVideoView media = new NativeVideoView(activity);
        media.setId(View.generateViewId());
        card.addView(title);
        // The 3000 px filler under the 200 px media view makes the card taller than the screen, so
        // scrolling can move the media fully out of view.
        card.addView(media, new LinearLayout.LayoutParams(300, 200));
        card.addView(new View(activity), new LinearLayout.LayoutParams(300, 3000));
        scroll.addView(card);
        activity.setContentView(scroll);
        // Advancing 100 ms lets posted layout work run before the ad is bound to the views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        NativeAd nativeAd = new NativeAd(activity, "native-video", events);
        nativeAd.setNativeViewBinder(new NativeViewBinder.Builder(card)
                .titleTextViewId(title.getId()).mediaViewId(media.getId()).build());
        nativeAd.loadAd();
        // The load entry marks the native data as ready for show().
        waitFor(() -> events.list.contains("load"));
        nativeAd.show();
        waitForHit(server, "/vast/start?unit=native-video");
        // The t=00:00:00. prefix means the first quartile fired within the first second of
        // playback.
        playUntilHit("/vast/firstQuartile?unit=native-video&t=00:00:00.");

        // At 10 the media stays mostly on screen and at 2000 it is off; after each scroll the
        // view's scroll listener is called directly.
        for (int y : new int[] {10, 2000}) {
            scroll.scrollTo(0, y);
            media.onScrollChangedListener.onScrollChanged();
        }
        // The pause hit follows the media leaving the screen at 2000.
        waitForHit(server, "/vast/pause?unit=native-video");
        scroll.scrollTo(0, 0);
        media.onScrollChangedListener.onScrollChanged();
        // Scrolling back to the top brings the media into view again, which must resume playback.
        waitForHit(server, "/vast/resume?unit=native-video");

        // The stored sound setting is read first, so the test holds whichever way sound starts.
        boolean sound = VideoUtils.isVideoSound(activity);
        media.vastVideoSoundWidget.performClick();
        // One click flips both the widget and the stored setting, which outlives this view.
        assertEquals(!sound, media.vastVideoSoundWidget.isSoundOn());
        assertEquals(!sound, VideoUtils.isVideoSound(activity));
        playUntilHit("/vast/complete?unit=native-video");
        nativeAd.onDestroy();
    }

    @Test
    public void nativeVideoOfAnEarlierLoadIsNotGivenToTheNewAd() throws Exception {
        MockWebServer mock = new MockWebServer();
        mock.setDispatcher(new Dispatcher() {
            // Counts ad requests so that the n-th ad names /n.mp4 as its media.
            private int ads;

            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/adserver")) {
                    // ++ads runs once per ad request, so the first response names /1.mp4 and the
                    // second /2.mp4.
                    String vast = "<VAST><Ad><InLine><Creatives><Creative><Linear><MediaFiles><MediaFile>"
                            + mock.url("/" + ++ads + ".mp4") + "</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
                    return new MockResponse().setBody("{\"ad_type\": 3, \"result_code\": 200, \"native\": {\"title\": \"t\", \"video\": \"" + vast + "\"}}");
                }
                // the first ad's video arrives after the second ad's
                return new MockResponse().setBody("mp4").setHeadersDelay(request.getPath().equals("/1.mp4") ? 1 : 0, TimeUnit.SECONDS);
            }
        });
        mock.start();
        // The SDK takes its ad URL from this property, so both loads below go to the mock.
        System.setProperty("santa.ad.url", mock.url("/").toString());

        NativeAd nativeAd = new NativeAd(activity, "native-video", events);
        nativeAd.loadAd();
        // Waiting for adResData means the first response is parsed while its video, delayed by 1
        // s, is still pending when the second load starts.
        waitFor(() -> nativeAd.adResData != null);
        nativeAd.loadAd();
        waitFor(() -> events.list.size() == 2);
        // The second ad loads first, as its video has no delay; the first load's late video then
        // ends as a download error instead of replacing it.
        assertEquals(Arrays.asList("load", "noAd:VIDEO_DOWNLOAD_ERROR"), events.list);
        // The current ad's config still points at the second video.
        assertTrue(((VastVideoConfig) nativeAd.adNativeData.getVastVideoConfig()).getVideoUrl().endsWith("/2.mp4"));
        mock.shutdown();
    }

    @Test
    public void reusedPlayersReportAnErrorOnce() {
        final int[] errors = new int[1];
        VastVideoConfig config = new VastVideoConfig() {
            @Override
            public void trackEvent(Context context, VastTrackingEvent event, int position) {
                // Counts only general linear ad errors; other tracking events add 0.
                errors[0] += event == VastTrackingEvent.GENERAL_LINEAR_AD_ERROR ? 1 : 0;
            }
        };
        // URL and disk path both name a file that does not exist, so playback must fail.
        config.setVideoUrl("/no/such.mp4");
        config.setVideoDiskPath("/no/such.mp4");

        ExoVastPlayerView player = new ExoVastPlayerView(activity);
        player.setVastConfig(config, -1, -1L);
        player.createVideoView(activity, View.VISIBLE);
        // Creating the video view again on the same player must not add a second error report.
        player.createVideoView(activity, View.VISIBLE);
        waitFor(() -> errors[0] > 0);
        assertEquals(1, errors[0]);

        NativeVideoView media = new NativeVideoView(activity);
        media.setVastConfig(config);
        // Setting the same config twice on the native view likewise adds one report, bringing the
        // total to 2.
        media.setVastConfig(config);
        waitFor(() -> errors[0] > 1);
        assertEquals(2, errors[0]);
    }

    @Test
    public void videoViewOfAnImageAdPausesTogglesSoundAndIsDestroyed() {
        LinearLayout card = new LinearLayout(activity);
        NativeVideoView media = new NativeVideoView(activity);
        media.setId(View.generateViewId());
        card.addView(media);
        activity.setContentView(card);
        // The native-image unit gives an ad without video, yet the media view must still take
        // pause, destroy and sound clicks.
        NativeAd nativeAd = new NativeAd(activity, "native-image", events);
        nativeAd.setNativeViewBinder(new NativeViewBinder.Builder(card).mediaViewId(media.getId()).build());
        nativeAd.loadAd();
        waitFor(() -> events.list.contains("load"));
        nativeAd.show();
        nativeAd.onPause();
        nativeAd.onDestroy();

        // Even after the ad is destroyed, the sound widget still flips the stored setting.
        boolean sound = VideoUtils.isVideoSound(activity);
        media.vastVideoSoundWidget.performClick();
        assertEquals(!sound, VideoUtils.isVideoSound(activity));
        // A second onDestroy must not throw.
        media.onDestroy();
        media.onDestroy();
    }

    @Test
    public void nativeVideoDownloadFailureIsNoAd() throws Exception {
        MockWebServer mock = new MockWebServer();
        mock.start();
        // The quotes are escaped so the XML can sit inside the JSON string of the ad response.
        String vast = "<VAST version=\\\"2.0\\\"><Ad><InLine><Creatives><Creative><Linear><MediaFiles>"
                + "<MediaFile type=\\\"video/mp4\\\">" + mock.url("/missing.mp4") + "</MediaFile>"
                + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
        mock.enqueue(new MockResponse().setBody("{\"ad_type\": 3, \"result_code\": 200, \"native\": {\"title\": \"t\", \"video\": \"" + vast + "\"}}"));
        // Responses are handed out in queue order, so the media request after the ad request gets
        // the 404.
        mock.enqueue(new MockResponse().setResponseCode(404));
        System.setProperty("santa.ad.url", mock.url("/").toString());

        new NativeAd(activity, "native-video", events).loadAd();
        waitFor(() -> !events.list.isEmpty());
        // Only the noAd entry arrives; no load comes before it.
        assertEquals(Arrays.asList("noAd:VIDEO_DOWNLOAD_ERROR"), events.list);
        // takeRequest gives the first recorded request, which is the ad request.
        assertFalse(mock.takeRequest().getPath().isEmpty());
        mock.shutdown();
    }
}
