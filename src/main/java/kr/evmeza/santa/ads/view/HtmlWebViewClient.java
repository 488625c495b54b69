/*
 * Turns every link a page tries to open into an ad click. For an HtmlWebView the listener may
 * intercept the click, in which case only the ad's click URL is fired through TrackingService.
 * Otherwise a click tracker is built from the click URL plus the encoded target. Other WebViews
 * open the link through IntentUtils. Page finishes are passed on to the listener.
 */
package kr.evmeza.santa.ads.view;

import android.content.Context;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ad.core.ClickTracker;

import java.net.URLEncoder;

import kr.evmeza.santa.log.MLog;
import kr.evmeza.santa.network.data.res.AdResData;
import kr.evmeza.santa.network.service.TrackingService;
import kr.evmeza.santa.utils.IntentUtils;

class HtmlWebViewClient extends WebViewClient {

    private final Context context;
    private final OnHtmlWebViewListener listener;
    /**
     * Replaced on each handled link, so only the latest tracker is kept.
     */
    private ClickTracker adClick;

    public HtmlWebViewClient(final Context context, final OnHtmlWebViewListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        MLog.d("HtmlWebViewClient", "[shouldOverrideUrlLoading]" + url);

        try {
            if (view instanceof HtmlWebView) {
                AdResData adResData = ((HtmlWebView) view).adResData;

                // An intercepted click returns here, so its listener gets no onPageRedirect.
                if (listener != null && listener.onClickInterceptor(view, url)) {
                    TrackingService.execute(context, adResData.getClickUrl());
                    return true;
                }

                String trackUrl = adResData.getClickUrl() + URLEncoder.encode(url, "UTF-8");
                adClick = new ClickTracker(trackUrl);
                adClick.track(view.getContext());
            } else {
                IntentUtils.clickLink(view.getContext(), url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (listener != null) {
            listener.onPageRedirect(view, url);
        }

        // Always true, so the WebView never navigates away from the ad itself.
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (listener != null) {
            listener.onPageFinished(view);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The default implementation cancels the load.
        super.onReceivedSslError(view, handler, error);
    }
}
