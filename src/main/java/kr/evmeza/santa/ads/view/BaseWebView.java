/*
 * Base WebView for ad content. The constructor builds on the application context, turns off file
 * and content-provider access from pages, and hands itself to
 * ViewUtils.WebView.setDisableJSChromeClient. On Lollipop and later it also allows mixed content
 * in compatibility mode. The first instance in the process also runs the KitKat window step,
 * guarded by a static flag. destroy marks the view, then detaches it from its parent and drops its
 * children before the platform teardown; loadHtmlResponse loads markup with no base URL.
 */
package kr.evmeza.santa.ads.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import kr.evmeza.santa.utils.ViewUtils;

public class BaseWebView extends WebView {
    /**
     * Set to true by destroy and never reset in this class; public so callers can check it before
     * touching the view.
     */
    public boolean isDestroyed;
    /**
     * Static, so every BaseWebView in the process shares it and the KitKat step runs at most once.
     */
    private static boolean sDeadlockCleared = false;

    public BaseWebView(final Context context) {
        // The WebView gets the application context rather than the given one, so getContext()
        // returns the application context, not the caller's (for example an Activity).
        super(context.getApplicationContext());
        restrictDeviceContentAccess();

        ViewUtils.WebView.setDisableJSChromeClient(BaseWebView.this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // The flag is set even when the SDK level is not 19, so later instances skip the call
        // entirely.
        if (!sDeadlockCleared) {
            this.clearWebViewDeadlock(this.getContext());
            sDeadlockCleared = true;
        }
    }

    /*
     * Limits the WebView's access to the Android file system and content providers.
     */
    @SuppressLint("NewApi")
    private void restrictDeviceContentAccess() {

        // Disable file and content access from HTML.
        getSettings().setAllowFileAccess(false);
        // setAllowContentAccess exists from API 11 and the file-URL settings from API 16, hence
        // the runtime guards; NewApi lint is suppressed because of them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getSettings().setAllowContentAccess(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getSettings().setAllowFileAccessFromFileURLs(false);
            getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
    }

    /**
     * On API 19 only, attaches a 1x1 transparent WebView window. Called once per process.
     */
    private void clearWebViewDeadlock(@NonNull Context context) {
        // On any other level this does nothing. The helper WebView is neither kept in a field nor
        // removed, so its window stays for the rest of the process.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            final WebView webView = new WebView(context.getApplicationContext());
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);

            final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.width = 1;
            params.height = 1;
            // TYPE_TOAST plus the not-touchable and not-focusable flags keep the 1x1 window from
            // taking taps or focus from the app.
            params.type = WindowManager.LayoutParams.TYPE_TOAST;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
            params.format = PixelFormat.TRANSPARENT;
            params.gravity = Gravity.START | Gravity.TOP;

            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(webView, params);
        }
    }

    @Override
    public void destroy() {
        // Set first so code that checks isDestroyed sees it during teardown.
        isDestroyed = true;
        ViewUtils.removeFromParent(this);

        // Detaching happens before super.destroy(), since the WebView must not be used after that
        // returns.
        this.removeAllViews();

        super.destroy();
    }

    public void loadHtmlResponse(String htmlResponse) {
        // Only null is skipped; a non-null empty string is still loaded as an empty page.
        if (htmlResponse == null) {
            return;
        }
        this.loadDataWithBaseURL(null, htmlResponse, "text/html", "utf-8", null);
    }
}
