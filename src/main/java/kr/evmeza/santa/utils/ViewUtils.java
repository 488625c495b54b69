/*
 * Static, stateless view and window helpers: immersive full screen, visibility comparison,
 * detaching a view from its parent, and a nested WebView helper that answers JavaScript dialogs
 * without showing them.
 */
package kr.evmeza.santa.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class ViewUtils {

    @SuppressWarnings("deprecation")
    public static void hideNavigationBar(Activity activity) {
        // Sticky immersive mode hides the status and navigation bars; a swipe shows them briefly
        // before they hide again. The layout flags keep content laid out as if the bars were
        // absent.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static boolean isScreenVisible(int visibility) {
        return visibility == View.VISIBLE;
    }

    /**
     * True only across the visible boundary: VISIBLE to GONE is a change, but INVISIBLE to GONE is
     * not.
     */
    public static boolean hasScreenVisibilityChanged(int oldVisibility, int newVisibility) {
        return isScreenVisible(oldVisibility) != isScreenVisible(newVisibility);
    }

    public static void removeFromParent(View view) {
        if (view == null) {
            return;
        }
        // A view with no parent, or with a parent that is not a ViewGroup, is left untouched.
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    public static class WebView {
        /**
         * Suppresses JavaScript alert, confirm and prompt dialogs.
         */
        public static void setDisableJSChromeClient(android.webkit.WebView webView) {
            webView.setWebChromeClient(new android.webkit.WebChromeClient() {
                @Override
                public boolean onJsAlert(android.webkit.WebView view, String url, String message,
                                         android.webkit.JsResult result) {
                    // Confirming lets the page's script continue, and returning true means no
                    // dialog is shown.
                    result.confirm();
                    return true;
                }

                @Override
                public boolean onJsConfirm(android.webkit.WebView view, String url, String message,
                                           android.webkit.JsResult result) {
                    // Cancelling makes confirm() return false in the page.
                    result.cancel();
                    return true;
                }

                @Override
                public boolean onJsPrompt(android.webkit.WebView view, String url, String message,
                                          String defaultValue, android.webkit.JsPromptResult result) {
                    // Cancelling makes prompt() return null in the page.
                    result.cancel();
                    return true;
                }
            });
        }
    }
}
