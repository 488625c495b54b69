/*
 * Wraps a refreshing banner loader in a FrameLayout and leaves the drawing of each ad to
 * subclasses through loadInternalAdView. The loader's listener stores each response, marks it as
 * changed and tells the OnAdListener. It draws the ad at once only if the view is visible;
 * otherwise setVisibility(VISIBLE) draws the stored data later. Window visibility changes and
 * screen-off or unlock broadcasts both go through setAdVisibility, which pauses or resumes
 * refreshing. Page redirects from the ad content are reported as clicks, and an OnClickInterceptor
 * can claim a click. onDestroy unregisters the receiver and stops the refresh timer, so each
 * constructed view needs it.
 */
package kr.evmeza.santa.ads.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebViewDatabase;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ad.core.BaseAdLoader;
import ad.core.RefreshingBannerAd;

import kr.evmeza.santa.NoAdCode;
import kr.evmeza.santa.ads.OnAdListener;
import kr.evmeza.santa.ads.OnClickInterceptor;
import kr.evmeza.santa.log.MLog;
import kr.evmeza.santa.network.api.NetworkUtils;
import kr.evmeza.santa.network.data.res.AdResData;
import kr.evmeza.santa.utils.MotivInterface;
import kr.evmeza.santa.utils.ViewUtils;

public abstract class AdView extends FrameLayout implements OnHtmlWebViewListener {

    //변경여부를 확인하지 위해 Data공유
    public boolean isDataChanged;
    /**
     * Latest ad response, kept so it can be drawn when the view becomes visible after loading.
     */
    public AdResData adResData;

    //광고 Load Controller
    public RefreshingBannerAd adViewController;

    //광고이벤트 Listener
    public OnAdListener onAdListener;

    //광고 클릭을 가로챌 수 있는 Listener
    private OnClickInterceptor onClickInterceptor;

    //BroadCast Receiver
    private int screenVisibility;
    /**
     * Created and registered at the end of the constructor and unregistered by onDestroy.
     * screenVisibility above is the last window visibility seen; it starts at 0, which equals
     * View.VISIBLE.
     */
    private BroadcastReceiver screenStateReceiver;


    public AdView(@NonNull Context context) {
        this(context, null);
    }

    public AdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor no loader or receiver is created, so every setter below falls
        // through its null check.
        if (isInEditMode()) {
            return;
        }

        //WebView 및 Device 공통 초기화
        NetworkUtils.setUserAgent(context);

        //no scrollbars (horizontal and vertical) by default
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        //WebViewDatabase가 없으면 WebView 생성이 실패한다
        if (WebViewDatabase.getInstance(context) == null) {
            MLog.e("fail if we try to create a WebView. Details of this Android bug found at:" +
                    "https://code.google.com/p/android/issues/detail?id=10789");
            // Returning here leaves adViewController null and registers no receiver, so loadAd and
            // the setters then do nothing.
            return;
        }

        //adViewController
        adViewController = new RefreshingBannerAd(context, this, new BaseAdLoader.AdListener() {
            @Override
            public void loadAdSuccess(AdResData adResData) {
                // Stored before onAdLoad so a listener reacting to the load can already read the
                // new adResData.
                AdView.this.adResData = adResData;
                isDataChanged = true;

                onAdLoad();

                // A hidden view defers drawing; because isDataChanged is now true, a later
                // setVisibility(VISIBLE) draws this response.
                if(getVisibility() == VISIBLE) {
                    loadInternalAdView(adResData);
                }
            }

            @Override
            public void noAd(NoAdCode adCode) {
                onNoAd(adCode);
            }
        });

        // Registered only after the loader exists, because the receiver forwards to
        // setAdVisibility, which uses it.
        registerScreenStateBroadcastReceiver();
    }

    private void registerScreenStateBroadcastReceiver() {
        screenStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // Broadcasts are ignored while the window is not visible, so an unlock cannot
                // resume refreshing for a hidden ad. An unlock (USER_PRESENT) resumes and
                // screen-off pauses; GONE only serves as a non-visible value here.
                if (ViewUtils.isScreenVisible(screenVisibility) && intent != null) {
                    String action = intent.getAction();
                    if (Intent.ACTION_USER_PRESENT.equals(action)) {
                        setAdVisibility(View.VISIBLE);
                    } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                        setAdVisibility(View.GONE);
                    }
                }
            }
        };

        IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screenStateFilter.addAction(Intent.ACTION_USER_PRESENT);
        getContext().registerReceiver(screenStateReceiver, screenStateFilter);
    }

    private void unregisterScreenStateBroadcastReceiver() {
        try {
            getContext().unregisterReceiver(screenStateReceiver);
        } catch (Exception e) {
            // The receiver may never have been registered.
            MLog.d("Failed to unregister screen state broadcast receiver (never registered).");
        }
    }

    /**
     * Turns a visibility value into pausing or resuming the refresh timer; it does nothing after
     * onDestroy or when construction stopped early.
     */
    private void setAdVisibility(final int visibility) {
        if (adViewController == null) {
            return;
        }

        if (ViewUtils.isScreenVisible(visibility)) {
            adViewController.resumeRefresh();
        } else {
            adViewController.pauseRefresh();
        }
    }


    /**
     * Sets a listener that's fired on ad events.
     *
     * @param onAdListener A listener to process on ad events.
     */
    @MotivInterface
    public void setOnAdListener(@Nullable OnAdListener onAdListener) {
        this.onAdListener = onAdListener;
    }

    /**
     * Sets a listener that can intercept ad clicks. Its result is returned from
     * {@link #onClickInterceptor(View, String)}.
     *
     * @param onClickInterceptor A listener that can intercept ad clicks.
     */
    public void setOnClickInterceptor(@Nullable OnClickInterceptor onClickInterceptor) {
        this.onClickInterceptor = onClickInterceptor;
    }

    @Override
    public void onWindowVisibilityChanged(final int visibility) {
        // Acts only on a real change, and updates the cached value first so the broadcast receiver
        // sees the new window state.
        if (ViewUtils.hasScreenVisibilityChanged(screenVisibility, visibility)) {
            screenVisibility = visibility;
            setAdVisibility(screenVisibility);
        }
    }

    @Override
    public void setVisibility(final int visibility) {
        super.setVisibility(visibility);

        // Showing the view draws the stored ad again whenever a response has been received,
        // including one that arrived while the view was hidden.
        if(visibility == View.VISIBLE) {
            if(this.isDataChanged) {
                this.loadInternalAdView(adResData);
            }
        }
    }

    /**
     * AdView를 시작한다.
     */
    @MotivInterface
    public void loadAd() {
        if (adViewController != null) {
            adViewController.load();
        }
    }

    @MotivInterface
    public void onPause() {
    }
    @MotivInterface
    public void onResume() {
    }

    /**
     * AdView를 리소스를 모두 해제한다.
     */
    @MotivInterface
    public void onDestroy() {
        // The receiver is unregistered before the controller is set to null, and pending refresh
        // callbacks are removed so that no load runs after destruction. A second call still runs:
        // the unregister failure is caught and the null check skips the rest.
        unregisterScreenStateBroadcastReceiver();
        removeAllViews();

        if (adViewController != null) {
            adViewController.setRefreshEnabled(false);
            adViewController.handler.removeCallbacks(adViewController.refreshRunnable);
            adViewController = null;
        }
    }

    @MotivInterface
    public void setAdUnitId(String adUnitId) {
        // These setters only change later requests; they do nothing if the controller was never
        // created or has been destroyed.
        if (adViewController != null) {
            adViewController.adUnitId = adUnitId;
        }
    }

    @MotivInterface
    public void setLocation(Location location) {
        if (adViewController != null) {
            adViewController.location = location;
        }
    }

    @MotivInterface
    public void addKeyword(String key, String value) {
        if (adViewController != null) {
            adViewController.adService.addKeyword(key, value);
        }
    }

    @MotivInterface
    public void setTestMode(boolean value) {
        if (adViewController != null) {
            adViewController.adService.setTestMode(value);
        }
    }

    @MotivInterface
    public void setCoppa(boolean value) {
        if (adViewController != null) {
            adViewController.adService.setCoppa(value);
        }
    }

    @MotivInterface
    public void setRewarded(boolean value) {
        if (adViewController != null) {
            adViewController.adService.setRewarded(value);
        }
    }

    /**
     * 광고를 갱신할때 이 메서드를 호출한다.
     */
    public abstract void loadInternalAdView(AdResData adData);

    /**
     * 광고 로드를 리스너에 알린다
     */
    public void onAdLoad() {
        if (onAdListener != null) {
            onAdListener.onLoad();
        }
    }

    public void onNoAd(NoAdCode adCode) {
        if (null != onAdListener) {
            onAdListener.onNoAd(adCode);
        }
    }

    ////OnHtmlWebViewListener.java////

    @Override
    public void onPageFinished(View view) {
    }

    @Override
    public void onPageRedirect(View view, String destinationUrl) {
        // A redirect of the ad page is counted as a user click.
        if (null != onAdListener) {
            onAdListener.onClick();
        }
    }

    @Override
    public boolean onClickInterceptor(View view, final String clickUrl) {
        // With no interceptor this returns false, leaving the click to normal handling.
        return onClickInterceptor != null && onClickInterceptor.onClickInterceptor(clickUrl);
    }
}
