/*
 * Tests NativeAd against the local AdServer with a card inflated from R.layout.native_card. setUp
 * binds every view id through NativeViewBinder and loads the native-image unit until the listener
 * has seen "load", so each test starts with a ready ad. The tests check which views are filled,
 * which tracking and media URLs the server logs, and that a repeated show counts one impression.
 * They also cover clicks with and without an interceptor, and images that the app provides through
 * a BitmapSource.
 */
package kr.evmeza.santa.ads;

import static kr.evmeza.santa.TestSupport.waitFor;
import static kr.evmeza.santa.TestSupport.waitForHit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import ad.core.BitmapSource;
import adserver.AdServer;
import kr.evmeza.santa.TestSupport;
import kr.evmeza.santa.ads.view.NativeAd;
import kr.evmeza.santa.ads.view.NativeViewBinder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {
    private AdServer server;
    private Activity activity;
    private View card;
    private NativeAd nativeAd;
    private final TestSupport.Events events = new TestSupport.Events();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        card = View.inflate(activity, R.layout.native_card, null);
        activity.setContentView(card);
        // Runs pending main-looper work after setContentView before the ad is created.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        nativeAd = new NativeAd(activity, "native-image", events);
        // Builder(card) binds to views that already exist; the second test passes a layout id
        // instead.
        nativeAd.setNativeViewBinder(new NativeViewBinder.Builder(card)
                .titleTextViewId(R.id.title).textTextViewId(R.id.text)
                .callToActionButtonId(R.id.cta).iconImageId(R.id.icon).mainImageId(R.id.main)
                .ratingBarId(R.id.rating).adInfoImageId(R.id.ad_info).build());
        nativeAd.loadAd();
        waitFor(() -> events.list.contains("load"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private long hits(String text) {
        // A substring match, so one hit counts for every text it contains.
        return server.hits().stream().filter(h -> h.contains(text)).count();
    }

    private Intent nextOpened() {
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    @Test
    public void bindsViewsCountsOneImpressionAndTracksClicks() {
        assertTrue(nativeAd.isReady());
        nativeAd.show();
        assertEquals("Sample native image ad", ((TextView) card.findViewById(R.id.title)).getText().toString());
        assertEquals("Learn more", ((TextView) card.findViewById(R.id.cta)).getText().toString());
        // The CTA view is not clickable on its own; clicks are tested on the whole card below.
        assertFalse(card.findViewById(R.id.cta).isClickable());
        assertEquals(4.5f, ((RatingBar) card.findViewById(R.id.rating)).getRating(), 0.01f);
        assertEquals(View.VISIBLE, card.findViewById(R.id.ad_info).getVisibility());
        // show sends the imp2 tracker and fetches the icon and main images from the server.
        waitForHit(server, "/native/imp2");
        waitForHit(server, "/media/icon.png");
        waitForHit(server, "/media/main.png");
        assertEquals(Arrays.asList("load", "show"), events.list);

        // A second show binds again, but the checks below still expect one /imp hit and one
        // /native/imp1 hit in total.
        nativeAd.show();
        waitFor(() -> ((ImageView) card.findViewById(R.id.main)).getDrawable() != null);
        assertEquals(1, hits("/imp?unit=native-image"));
        assertEquals(1, hits("/native/imp1"));

        // A card click opens MotiviBrowser on the click URL with an empty redirect_url and sends
        // the clk2 tracker.
        card.performClick();
        Intent opened = nextOpened();
        assertEquals(server.baseUrl() + "/click?unit=native-image&redirect_url=", opened.getStringExtra(MotiviBrowser.URL_KEY));
        waitForHit(server, "/native/clk2");
        assertEquals("click", events.list.get(2));

        // With the interceptor, the click still reaches clk1, which then has two hits (one per
        // click), but no activity starts and no event is added.
        nativeAd.setOnClickInterceptor(url -> true);
        card.performClick();
        waitFor(() -> hits("/native/clk1") == 2);
        assertNull(nextOpened());
        assertEquals(3, events.list.size());

        // startInfo opens the server's /adinfo page.
        nativeAd.startInfo();
        assertEquals(server.baseUrl() + "/adinfo", nextOpened().getStringExtra(MotiviBrowser.URL_KEY));
    }

    @Test
    public void layoutIdBinderHandsOutTheInflatedCard() {
        // With a layout id the card is inflated for the app and handed out through getRootLayout;
        // the test attaches it and then waits for the show event.
        nativeAd.setNativeViewBinder(new NativeViewBinder.Builder(R.layout.native_card)
                .titleTextViewId(R.id.title).build());
        nativeAd.show();
        View inflated = nativeAd.getRootLayout();
        assertEquals("Sample native image ad", ((TextView) inflated.findViewById(R.id.title)).getText().toString());
        activity.setContentView(inflated);
        waitFor(() -> events.list.contains("show"));
    }

    @Test
    public void appBitmapSourceAndStaleAd() {
        final Bitmap icon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        final Bitmap main = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        // The BitmapSource supplies the images: getBitmap fills the icon view and getDefaultBitmap
        // the main view, the very same Bitmap objects.
        nativeAd.setNativeImageController(new BitmapSource() {
            @Override
            public Bitmap getBitmap() {
                return icon;
            }

            @Override
            public Bitmap getDefaultBitmap() {
                return main;
            }
        });
        assertTrue(nativeAd.show(60));
        ImageView iconView = card.findViewById(R.id.icon);
        ImageView mainView = card.findViewById(R.id.main);
        waitFor(() -> iconView.getDrawable() != null && mainView.getDrawable() != null);
        assertSame(icon, ((BitmapDrawable) iconView.getDrawable()).getBitmap());
        assertSame(main, ((BitmapDrawable) mainView.getDrawable()).getBitmap());

        // Moving adLoadTime back 61 s gives the same limits as the interstitial test: refused at
        // 60 s, accepted at 61 s.
        nativeAd.adLoadTime -= 61000;
        assertFalse(nativeAd.isReady(60));
        assertFalse(nativeAd.show(60));
        assertTrue(nativeAd.isReady(61));
    }
}
