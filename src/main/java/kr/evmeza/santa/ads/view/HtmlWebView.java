/*
 * WebView for HTML ads. It holds the ad's AdResData, hides scrollbars, turns off zoom, enables
 * JavaScript and draws on a transparent background. loadUrl passes on only javascript: URLs, and
 * initialize installs an HtmlWebViewClient that turns link taps into clicks and reports page
 * finishes to the given listener.
 */
package kr.evmeza.santa.ads.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;

import kr.evmeza.santa.network.data.res.AdResData;

@SuppressLint("ViewConstructor")
public class HtmlWebView extends BaseWebView {

    /**
     * Read by HtmlWebViewClient to build click tracking URLs; setAdData replaces it.
     */
    public AdResData adResData;

    @SuppressLint("SetJavaScriptEnabled")
    public HtmlWebView(final Context context, final AdResData htmlResponse) {
        super(context);
        this.adResData = htmlResponse;
        disableScrollingAndZoom();
        getSettings().setJavaScriptEnabled(true);
        setBackgroundColor(Color.TRANSPARENT);
    }

    private void disableScrollingAndZoom() {
        setHorizontalScrollBarEnabled(false);
        setHorizontalScrollbarOverlay(false);
        setVerticalScrollBarEnabled(false);
        setVerticalScrollbarOverlay(false);
        getSettings().setSupportZoom(false);
    }

    public void setAdData(AdResData adData) {
        this.adResData = adData;
    }

    @Override
    public void loadUrl(String url) {
        if (url == null) {
            return;
        }
        // Any other URL, such as an http page, is ignored here. Content comes in through
        // loadHtmlResponse instead.
        if (!url.startsWith("javascript:")) {
            return;
        }
        super.loadUrl(url);
    }

    public void initialize(final OnHtmlWebViewListener listener) {
        final HtmlWebViewClient client = new HtmlWebViewClient(getContext(), listener);
        this.setWebViewClient(client);
    }
}
