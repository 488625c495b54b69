/*
 * WebView client for MotiviBrowser. Only http and https links load inside the WebView, and links
 * with any other scheme are blocked. After each page finishes it sets the back and forward buttons
 * to enabled or disabled arrow icons, based on the WebView's history. When the render process goes
 * away it finishes the browser.
 */
package kr.evmeza.santa.ads.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import ad.ui.ArrowIcon;

import kr.evmeza.santa.ads.MotiviBrowser;

public class MotiviBrowserWebViewClient extends WebViewClient {
    /**
     * Gives the toolbar buttons, serves as the source passed to the icon drawables, and is
     * finished when rendering dies.
     */
    @NonNull
    private MotiviBrowser motiviBrowser;

    public MotiviBrowserWebViewClient(@NonNull MotiviBrowser motiviBrowser) {
        this.motiviBrowser = motiviBrowser;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView handle an empty URL itself.
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        try {
            Uri uri = Uri.parse(url);
            final String scheme = uri.getScheme();
            if ("http".equalsIgnoreCase(scheme)) {
                return false;
            } else if ("https".equalsIgnoreCase(scheme)) {
                return false;
            } else {
                // True stops the WebView from loading the URL, and nothing here opens it
                // elsewhere, so a link such as "tel:123" is simply dropped.
                return true;
            }
        } catch (Exception exception) {
            // If parsing throws, the WebView is left to load the URL.
            exception.printStackTrace();
            return false;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }


    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        BitmapDrawable backIcon;
        BitmapDrawable forwardIcon;
        // The arrows are refreshed after each finished page so they match the history.
        if (view.canGoBack() == true) {
            backIcon = ArrowIcon.LEFT_ARROW.getDrawable(motiviBrowser);
        } else {
            backIcon = ArrowIcon.UNLEFT_ARROW.getDrawable(motiviBrowser);
        }
        motiviBrowser.getBackButton().setImageDrawable(backIcon);

        if (view.canGoForward() == true) {
            forwardIcon = ArrowIcon.RIGHT_ARROW.getDrawable(motiviBrowser);
        } else {
            forwardIcon = ArrowIcon.UNRIGHT_ARROW.getDrawable(motiviBrowser);
        }
        motiviBrowser.getForwardButton().setImageDrawable(forwardIcon);
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // The WebView is not usable after its renderer is gone, so the browser is closed.
        // Returning true tells the platform the loss was handled, so the app process is not
        // killed.
        motiviBrowser.finish();
        return true;
    }
}
