/*
 * Tests InterstitialAd from load through its full-screen MotiviActivity: the countdown, the close
 * button, back handling and click events. It also covers the age check on the load time and
 * binding into a layout that the app provides. show() only records a start intent, so the test
 * builds MotiviActivity from that intent with Robolectric and inspects its views. Listener calls
 * are collected in TestSupport.Events; the helpers load until isReady and move the main looper's
 * virtual clock.
 */
package kr.evmeza.santa.ads;

import static kr.evmeza.santa.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.time.Duration;
import java.util.Arrays;

import ad.ui.CloseButton;
import ad.ui.CountdownView;
import adserver.AdServer;
import kr.evmeza.santa.TestSupport;
import kr.evmeza.santa.ads.view.HtmlWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {
    private AdServer server;
    private Activity activity;
    private InterstitialAd interstitial;
    private final TestSupport.Events events = new TestSupport.Events();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        interstitial = new InterstitialAd(activity, "interstitial-html");
        interstitial.setOnAdListener(events);
    }

    @After
    public void tearDown() {
        interstitial.onDestroy();
        server.stop();
    }

    private void load() {
        interstitial.loadAd();
        // isReady turns true only once the answer has arrived; waitFor idles the main looper until
        // then.
        waitFor(interstitial::isReady);
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void htmlInterstitialCountsDownThenClosesAndReportsEvents() {
        interstitial.setTimer(2);
        load();
        assertTrue(interstitial.show());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MotiviActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric records the start intent without launching anything, so the screen is
        // created from it here.
        ActivityController<MotiviActivity> controller = Robolectric.buildActivity(MotiviActivity.class, intent).setup();
        MotiviActivity screen = controller.get();

        // The container's children are, in order, the WebView, an info ImageView, the countdown
        // and the close button.
        ViewGroup container = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        HtmlWebView webView = (HtmlWebView) container.getChildAt(0);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("<html"));
        assertTrue(((ImageView) container.getChildAt(1)).getDrawable() != null);
        CountdownView countdown = (CountdownView) container.getChildAt(2);
        CloseButton close = (CloseButton) container.getChildAt(3);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertEquals(View.GONE, close.getVisibility());
        // Marking the screen as not the task root lets the effect of onBackPressed be read from
        // isFinishing.
        shadowOf(screen).setIsTaskRoot(false);
        screen.onBackPressed();
        // While the 2 s countdown is still running, back is ignored and the screen stays open.
        assertFalse(screen.isFinishing());

        // After 2000 ms of virtual time the countdown is hidden and the close button is shown.
        idle(2000);
        assertEquals(View.GONE, countdown.getVisibility());
        assertEquals(View.VISIBLE, close.getVisibility());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageFinished(webView, "about:blank");
        client.shouldOverrideUrlLoading(webView, "https://example.com/landing");
        // idle(0) runs the callbacks already posted, so the listener has been called before the
        // list is checked.
        idle(0);
        assertEquals(Arrays.asList("load", "show", "click"), events.list);

        ((ViewGroup) close).getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(screen.isFinishing());
        // The screen is taken through its full teardown before the broadcast below is sent.
        controller.pause().stop().destroy();
        idle(0);
        // the dismiss released the receiver: later events of this ad are not heard
        activity.sendBroadcast(new Intent("kr.evmeza.snata.interstitial.click")
                .putExtra("Identifier", intent.getLongExtra("Identifier", -1)));
        idle(0);
        assertEquals(3, events.list.size());
    }

    @Test
    public void withoutTimerBackIsAllowedAndStaleAdIsRefused() {
        // No timer is set here, so back closes the screen at once.
        load();
        assertTrue(interstitial.show());
        MotiviActivity screen = Robolectric.buildActivity(MotiviActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        shadowOf(screen).setIsTaskRoot(false);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());

        // adLoadTime is moved 61 s into the past: an age just over 61 s is too old for a 60 s
        // limit, so isReady(60) and show(60) refuse, while a 61 s limit still accepts it.
        long loaded = ReflectionHelpers.getField(interstitial, "adLoadTime");
        ReflectionHelpers.setField(interstitial, "adLoadTime", loaded - 61000);
        assertFalse(interstitial.isReady(60));
        assertFalse(interstitial.show(60));
        assertTrue(interstitial.isReady(61));
    }

    @Test
    public void screenWithoutAdDataCloses() {
        // Started without any ad data in its intent, the screen finishes right after setup.
        MotiviActivity screen = Robolectric.buildActivity(MotiviActivity.class,
                new Intent(activity, MotiviActivity.class)).setup().get();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void loadViewFillsTheAppLayoutWithWebViewAndInfoIcon() {
        FrameLayout layout = new FrameLayout(activity);
        // The first 10 by 10 params are there to show that loadView replaces them.
        activity.setContentView(layout, new ViewGroup.LayoutParams(10, 10));
        // With a bind layout set, loadView puts the ad into the app's own layout instead of
        // opening MotiviActivity.
        interstitial.setAdBindLayout(layout);
        load();
        interstitial.loadView();

        float density = activity.getResources().getDisplayMetrics().density;
        // The layout is resized to 320 by 480 dp in pixels, rounded the same way as the banner
        // size.
        assertEquals((int) (320 * density + 0.5f), layout.getLayoutParams().width);
        assertEquals((int) (480 * density + 0.5f), layout.getLayoutParams().height);
        HtmlWebView webView = (HtmlWebView) layout.getChildAt(0);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, webView.getLayoutParams().width);
        ImageView info = (ImageView) layout.getChildAt(1);
        assertTrue(info.getDrawable() != null);
        // Tapping the info icon opens MotiviBrowser on the server's /adinfo page.
        info.performClick();
        assertEquals(server.baseUrl() + "/adinfo",
                shadowOf(activity).getNextStartedActivity().getStringExtra(MotiviBrowser.URL_KEY));

        // A link in the bound WebView is reported as a click, just like one in the full-screen
        // view.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/x");
        assertEquals("click", events.list.get(events.list.size() - 1));
    }
}
