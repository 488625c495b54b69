/*
 * Drives MotiviBrowser with a start URL and checks its WebView, its back, forward, refresh and
 * close buttons, and its title. Button state is found by comparing the shown bitmap with the
 * ArrowIcon drawables pixel by pixel, which is why the class runs in native graphics mode. History
 * and page events are faked through the WebView shadow, and each onPageFinished call is what makes
 * the browser update its buttons.
 */
package kr.evmeza.santa.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import ad.ui.ArrowIcon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MotiviBrowserTest {

    /**
     * sameAs compares size, config and pixels, so this is true only when the button shows exactly
     * that icon's image.
     */
    private static boolean shows(ImageButton button, ArrowIcon icon, MotiviBrowser browser) {
        Bitmap shown = ((BitmapDrawable) button.getDrawable()).getBitmap();
        return shown.sameAs(icon.getDrawable(browser).getBitmap());
    }

    @Test
    public void opensUrlAndButtonsAct() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MotiviBrowser.class)
                .putExtra(MotiviBrowser.URL_KEY, "https://example.com/a");
        MotiviBrowser browser = Robolectric.buildActivity(MotiviBrowser.class, intent).setup().get();
        WebView webView = browser.getWebView();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The URL from the URL_KEY extra is loaded on start.
        assertEquals("https://example.com/a", shadowOf(webView).getLastLoadedUrl());

        client.onPageFinished(webView, "https://example.com/a");
        // With no history, both buttons show the UNLEFT_ARROW and UNRIGHT_ARROW images.
        assertTrue(shows(browser.getBackButton(), ArrowIcon.UNLEFT_ARROW, browser));
        assertTrue(shows(browser.getForwardButton(), ArrowIcon.UNRIGHT_ARROW, browser));
        assertFalse(shows(browser.getBackButton(), ArrowIcon.LEFT_ARROW, browser));

        // Two history entries make going back possible, so after the next page finish back shows
        // LEFT_ARROW.
        shadowOf(webView).pushEntryToHistory("https://example.com/a");
        shadowOf(webView).pushEntryToHistory("https://example.com/b");
        client.onPageFinished(webView, "https://example.com/b");
        assertTrue(shows(browser.getBackButton(), ArrowIcon.LEFT_ARROW, browser));
        browser.getBackButton().performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        // After going back, a page finish makes forward show RIGHT_ARROW.
        client.onPageFinished(webView, "https://example.com/a");
        assertTrue(shows(browser.getForwardButton(), ArrowIcon.RIGHT_ARROW, browser));
        browser.getForwardButton().performClick();
        assertEquals(1, shadowOf(webView).getGoForwardInvocations());
        browser.getRefreshButton().performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        // The market link is handled by the browser (true), while an upper-case HTTPS URL is left
        // to the WebView, so the scheme check ignores case.
        assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=x"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "HTTPS://example.com/c"));

        // Below 100 percent progress the title reads "Loading..."; at 100 it becomes the WebView's
        // current URL.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals("Loading...", browser.getTitle().toString());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(webView.getUrl(), browser.getTitle().toString());

        // The close button finishes the activity.
        browser.getCloseButton().performClick();
        assertTrue(browser.isFinishing());
    }
}
