/*
 * Shows the URL passed in the launching Intent under URL_KEY in a WebView, above a white footer
 * with back, forward, refresh and close buttons. onCreate builds the view tree first, then sets up
 * the WebView and loads the URL, then wires the buttons, and then starts cookie syncing; the setup
 * steps use the fields that view building assigns, so this order is required. onResume and onPause
 * start and stop cookie syncing and attach or detach the chrome client that tracks progress, and
 * onDestroy destroys the WebView. The result code is set to RESULT_OK as soon as the activity is
 * created.
 */
package kr.evmeza.santa.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import ad.ui.ArrowIcon;

import kr.evmeza.santa.ads.view.BaseWebView;
import kr.evmeza.santa.ads.view.MotiviBrowserWebViewClient;
import kr.evmeza.santa.utils.ViewUtils;

/**
 * Intent로 전달받은 URL을 WebView로 보여주는 내장 브라우저 Activity.
 * 하단에 뒤로 가기, 앞으로 가기, 새로 고침, 종료 버튼을 제공한다.
 */
public class MotiviBrowser extends Activity {

    /**
     * Created in getExelbidBrowserView and set to null in onDestroy.
     */
    private WebView webView;
    /**
     * True only if the window accepted the progress feature; it gates both setFeatureInt and the
     * setProgress calls made by the chrome client.
     */
    private boolean progressBarAvailable;
    private ImageButton backButton;
    private ImageButton forwardButton;
    private ImageButton refreshButton;
    private ImageButton closeButton;
    public static final int EXELBID_BROWSER_REQUEST_CODE = 1;
    /**
     * Callers must put the URL under this extra key; if it is missing, getStringExtra yields null
     * and that null is what loadUrl receives.
     */
    public static final String URL_KEY = "URL";

    @SuppressLint("SetJavaScriptEnabled")
    private void initializeWebView() {
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);

        WebViewClient webViewClient = new MotiviBrowserWebViewClient(this);

        webView.setWebViewClient(webViewClient);
        Intent intent = getIntent();
        // Loading starts here, before the buttons are wired and before cookie syncing starts.
        webView.loadUrl(intent.getStringExtra(URL_KEY));
    }

    private void initializeButtons() {
        backButton.setBackgroundColor(Color.TRANSPARENT);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guard makes a back tap at the start of the history do nothing instead of
                // leaving the page.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });

        forwardButton.setBackgroundColor(Color.TRANSPARENT);
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });

        refreshButton.setBackgroundColor(Color.TRANSPARENT);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.reload();
            }
        });

        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through the overridden finish below, which clears the window's views first.
                finish();
            }
        });
    }

    private void enableCookies() {
        // createInstance must come before getInstance, which throws if no instance has been
        // created.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
    }

    /**
     * Assigns webView and all four button fields, so it must run before initializeWebView and
     * initializeButtons.
     */
    private View getExelbidBrowserView() {
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout contentLayout = new RelativeLayout(this);
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        rootLayout.addView(contentLayout);

        LinearLayout webViewFooter = new LinearLayout(this);
        // Both the WebView and the divider line refer to id 1 in their ABOVE rules, so this id and
        // those rules must change together.
        webViewFooter.setId(1);
        RelativeLayout.LayoutParams footerLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        footerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Converts dp to pixels using the screen density; at density 2.0, 40dp gives 80px and 5dp
        // gives 10px, and the int cast truncates any fraction.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, getResources().getDisplayMetrics());
        int margin2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, getResources().getDisplayMetrics());
        footerLayoutParams.setMargins(margin, margin2, margin, margin2);
        webViewFooter.setLayoutParams(footerLayoutParams);
        webViewFooter.setBackgroundColor(Color.WHITE);
        contentLayout.addView(webViewFooter);

        backButton = getButton(ArrowIcon.UNLEFT_ARROW.getDrawable(this));
        forwardButton = getButton(ArrowIcon.UNRIGHT_ARROW.getDrawable(this));
        refreshButton = getButton(ArrowIcon.REFRESH.getDrawable(this));
        closeButton = getButton(ArrowIcon.CLOSE2.getDrawable(this));

        webViewFooter.addView(backButton);
        webViewFooter.addView(forwardButton);
        webViewFooter.addView(refreshButton);
        webViewFooter.addView(closeButton);


        webView = new BaseWebView(this);
        RelativeLayout.LayoutParams webViewLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        // The WebView fills the content area but stops at the top edge of the footer.
        webViewLayoutParams.addRule(RelativeLayout.ABOVE,1);
        webView.setLayoutParams(webViewLayoutParams);
        contentLayout.addView(webView);
        View line = new ImageView(this);
        line.setBackgroundDrawable(ArrowIcon.LINE.getDrawable(this));
        RelativeLayout.LayoutParams lineLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        // The line sits just above the footer and is added after the WebView, so it is drawn over
        // the WebView's bottom edge.
        lineLayoutParams.addRule(RelativeLayout.ABOVE,1);
        line.setLayoutParams(lineLayoutParams);
        contentLayout.addView(line);

        return rootLayout;
    }

    private ImageButton getButton(final Drawable drawable) {
        ImageButton button = new ImageButton(this);
        // Each button has weight 1, so the width left over in the footer is split equally among
        // the four buttons.
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1f
        );
        buttonLayoutParams.gravity =Gravity.CENTER_VERTICAL;
        button.setLayoutParams(buttonLayoutParams);
        button.setImageDrawable(drawable);
        return button;
    }

    /**
     * 뒤로 가기 버튼을 반환한다.
     * @return WebView의 뒤로 가기 버튼
     */
    @NonNull
    public ImageButton getBackButton() {
        // Like the other button getters, this returns the field assigned during onCreate's view
        // building.
        return backButton;
    }

    /**
     * 종료 버튼을 반환한다.
     * @return WebView의 종료 버튼
     */
    @NonNull
    public ImageButton getCloseButton() {
        return closeButton;
    }

    /**
     * 앞으로 가기 버튼을 반환한다.
     * @return WebView의 앞으로 가기 버튼
     */
    @NonNull
    public ImageButton getForwardButton() {
        return forwardButton;
    }

    /**
     * 새로 고침 버튼을 반환한다.
     * @return WebView의 새로고침 버튼
     */
    @NonNull
    public ImageButton getRefreshButton() {
        return refreshButton;
    }

    /**
     * URL을 보여주는 WebView를 반환한다.
     * @return URL을 보여주는 WebView
     */
    @NonNull
    public WebView getWebView() {
        return webView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else, so the caller receives RESULT_OK whichever button or key
        // closes the screen.
        setResult(RESULT_OK);

        // requestFeature must be called before setContentView on the line below, or the window
        // rejects it.
        progressBarAvailable = getWindow().requestFeature(Window.FEATURE_PROGRESS);
        if (progressBarAvailable) {
            getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        }

        setContentView(getExelbidBrowserView());
        initializeWebView();
        initializeButtons();
        enableCookies();
    }

    @Override
    public void onStart() {
        super.onStart();

        ViewUtils.hideNavigationBar(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops cookie syncing and detaches the chrome client so that no progress callbacks change
        // the title while paused; onResume restores both.
        CookieSyncManager.getInstance().stopSync();
        webView.setWebChromeClient(null);

        // Only a pause caused by closing stops the current load; an ordinary pause keeps the page.
        if (isFinishing()) {
            webView.stopLoading();
            webView.loadUrl("");
        }

        // WebView.onPause and onResume exist only from API 11, which is why both calls are
        // guarded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        CookieSyncManager.getInstance().startSync();
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                // The title reads "Loading..." until progress reaches 100, and then shows the page
                // URL.
                if (progress == 100) {
                    setTitle(webView.getUrl());
                } else {
                    setTitle("Loading...");
                }

                if (progressBarAvailable && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    // The window progress bar runs from 0 to 10000 while WebView reports 0 to 100,
                    // so 45 becomes 4500; this happens only below API 24.
                    setProgress(progress * 100);
                }
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onResume();
        }
    }

    @Override
    public void finish() {
        // Removes every view from the window's decor, including the WebView, before the activity
        // finishes.
        ViewGroup view = (ViewGroup) getWindow().getDecorView();
        view.removeAllViews();
        super.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Runs after super.onDestroy; the field is null from then on, so getWebView returns null
        // after destruction.
        webView.destroy();
        webView = null;
    }

}
