/*
 * Loads a full-screen ad through a hidden InterstitialView, then shows it on request and turns its
 * broadcasts into OnAdListener calls. Loading marks the ad ready and stamps adLoadTime. For video,
 * the VAST config is stored only after it has been prepared. show() registers a receiver and then
 * launches MotiviActivity for HTML ads or VastActivityLauncher for video. Only broadcasts carrying
 * this instance's identifier are handled. Expected order: set the listener and options, call
 * loadAd, wait for isReady, then show; call onDestroy at the end. loadView draws an HTML ad into a
 * layout given via setAdBindLayout instead.
 */
package kr.evmeza.santa.ads;

import ad.type.AdType;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import ad.ui.ArrowIcon;

import config.VastVideoConfig;

import vast.VastActivityLauncher;
import vast.VastVideoDownloader;

import factory.VastVideoDownloaderFactory;

import kr.evmeza.santa.NoAdCode;
import kr.evmeza.santa.ads.view.AdView;
import kr.evmeza.santa.ads.view.HtmlWebView;
import kr.evmeza.santa.common.CreativeOrientation;
import kr.evmeza.santa.log.MLog;
import kr.evmeza.santa.network.data.res.AdResData;
import kr.evmeza.santa.utils.Dips;
import kr.evmeza.santa.utils.IntentUtils;
import kr.evmeza.santa.utils.MotivInterface;
import kr.evmeza.santa.utils.Utils;

public class InterstitialAd {
    private final InterstitialView interstitialView;
    private OnAdListener onAdListener;
    private final Context context;
    /**
     * -1 means unset, and the receiver ignores everything while it holds that value. The
     * constructor assigns a unique id, which travels with the launch so that events from other
     * instances are ignored.
     */
    private long broadcastIdentifier = -1L;
    private String adUnitId;

    private ViewGroup bindLayout;

    /**
     * Starts as NOT_READY and is set to AD_READY only by the inner view once an ad has loaded.
     */
    private InterstitialState currentInterstitialState;

    /**
     * Wall-clock milliseconds at the moment the ad became ready, read by the validSeconds
     * overloads. It stays 0 until then.
     */
    private long adLoadTime;

    private ImageView adInfoImg;

    /**
     * Written only from the video download callback and read by show() for video ads.
     */
    private VastVideoConfig vastVideoConfig;

    /**
     * Events are forwarded only when a listener is set. Dismiss and fail unregister the receiver
     * because that show has ended.
     */
    private final BroadcastReceiver interstitialBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (broadcastIdentifier == -1 || intent == null) {

            } else {
                // A broadcast without the extra yields -1, which never matches.
                long identifier = intent.getLongExtra("Identifier", -1L);
                if (identifier != -1 && identifier == broadcastIdentifier) {
                    if (onAdListener != null) {
                        final String action = intent.getAction();
                        if ("kr.evmeza.snata.interstitial.dismiss".equals(action)) {
                            InterstitialAd.this.context
                                    .unregisterReceiver(interstitialBroadcastReceiver);
                        } else if ("kr.evmeza.snata.interstitial.show".equals(action)) {
                            onAdListener.onShow();
                        } else if ("kr.evmeza.snata.interstitial.click".equals(action)) {
                            onAdListener.onClick();
                        } else if ("kr.evmeza.snata.interstitial.fail".equals(action)) {
                            onAdListener.onNoAd(NoAdCode.FULLSCREEN_SHOW_ERROR);
                            InterstitialAd.this.context
                                    .unregisterReceiver(interstitialBroadcastReceiver);
                        }
                    }
                }
            }
        }
    };

    public InterstitialAd(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
        interstitialView = new InterstitialView(context);
        interstitialView.setAdUnitId(this.adUnitId);
        interstitialView.setInstl(true);
        currentInterstitialState = InterstitialState.NOT_READY;
        broadcastIdentifier = Utils.generateUniqueId();
    }

    public enum InterstitialState {
        AD_READY, NOT_READY,
    }

    /**
     * Returns before the ad is ready, because readiness is set later by
     * InterstitialView.loadInternalAdView.
     */
    public void loadAd() {
        interstitialView.loadAd();
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    @MotivInterface
    public boolean show() {
        // Any state other than AD_READY skips straight to returning false.
        switch (currentInterstitialState) {
            case AD_READY: {
                final AdResData adData = interstitialView.getAdData();

                final IntentFilter filter = new IntentFilter();
                filter.addAction("kr.evmeza.snata.interstitial.show");
                filter.addAction("kr.evmeza.snata.interstitial.dismiss");
                filter.addAction("kr.evmeza.snata.interstitial.click");
                filter.addAction("kr.evmeza.snata.interstitial.fail");

                // From API 33 a flag is required, and RECEIVER_NOT_EXPORTED limits delivery to
                // broadcasts from this app. Registration happens before launch so the show event
                // is not missed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.registerReceiver(interstitialBroadcastReceiver, filter,
                            Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.registerReceiver(interstitialBroadcastReceiver, filter);
                }

                if (adData.getAdType() == AdType.ADTYPE_INTERSTITIAL) {
                    // The activity receives the ad data, the identifier to tag its broadcasts
                    // with, and the controller class name.
                    final Intent intent = new Intent(context, MotiviActivity.class);
                    intent.putExtra("data", adData);
                    intent.putExtra("Identifier", broadcastIdentifier);
                    intent.putExtra("class", "kr.evmeza.snata.controller.AdInterstitialController");

                    context.startActivity(intent);
                    return true;
                } else if (adData.getAdType() == AdType.ADTYPE_VIDEO) {
                    // For video, the orientation comes from the ad data and the timer is copied
                    // into the stored config before launch.
                    CreativeOrientation orientation =
                            CreativeOrientation.fromHeader(adData.getOrientation());
                    VastVideoConfig config = this.vastVideoConfig;
                    config.setInstlTimer(adData.getInstlTimer());
                    if (VastActivityLauncher.launch(
                            context,
                            config,
                            broadcastIdentifier,
                            orientation
                    )) {
                        return true;
                    }
                }
                // Nothing was shown, so no event of this show will come.
                context.unregisterReceiver(interstitialBroadcastReceiver);
            }
        }
        return false;
    }

    @MotivInterface
    public boolean show(int validSeconds) {
        // Integer division truncates. For example, an ad loaded 90900 ms ago counts as 90 s, so
        // with validSeconds 90 it still shows, while at 91000 ms it returns false without showing.
        // If nothing has loaded, adLoadTime is 0 and the age is huge, so the result is false.
        long diff = System.currentTimeMillis() - adLoadTime;
        if (((diff / 1000) > validSeconds)) {
            // need reload.
            return false;
        }
        return show();
    }

    @MotivInterface
    public boolean isReady() {
        return currentInterstitialState == InterstitialState.AD_READY;
    }

    @MotivInterface
    public boolean isReady(int validSeconds) {
        // Same age check as show(int): truncated seconds strictly greater than validSeconds means
        // stale.
        long diff = System.currentTimeMillis() - adLoadTime;
        if (((diff / 1000) > validSeconds)) {
            // need reload.
            return false;
        }
        return isReady();
    }

    @MotivInterface
    public void setOnAdListener(OnAdListener onAdListener) {
        // Kept here for the broadcast events and passed to the inner view as well.
        this.onAdListener = onAdListener;
        interstitialView.setOnAdListener(onAdListener);
    }

    @MotivInterface
    public void setLocation(Location location) {
        if (interstitialView != null) {
            interstitialView.setLocation(location);
        }
    }

    /**
     * This and the following setters only forward to the inner view.
     */
    @MotivInterface
    public void addKeyword(String key, String value) {
        if (interstitialView != null) {
            interstitialView.addKeyword(key, value);
        }
    }

    @MotivInterface
    public void setTestMode(boolean enable) {
        if (interstitialView != null) {
            interstitialView.setTestMode(enable);
        }
    }

    @MotivInterface
    public void setCoppa(boolean enable) {
        if (interstitialView != null) {
            interstitialView.setCoppa(enable);
        }
    }

    @MotivInterface
    public void setRewarded(boolean enable) {
        if (interstitialView != null) {
            interstitialView.setRewarded(enable);
        }
    }

    @MotivInterface
    public void setTimer(int timer) {
        if (interstitialView != null) {
            interstitialView.setTimer(timer);
        }
    }

    @MotivInterface
    public void setAdUnitId(String adUnitId) {
        // Stored here and forwarded, so the next loadAd uses the new unit.
        this.adUnitId = adUnitId;
        if (interstitialView != null) {
            interstitialView.setAdUnitId(adUnitId);
        }
    }

    @MotivInterface
    public void onDestroy() {
        try {
            // unregisterReceiver throws when the receiver isn't registered, for example when show
            // never ran or dismiss already removed it. The catch keeps onDestroy usable in those
            // cases.
            if (context != null) context.unregisterReceiver(interstitialBroadcastReceiver);
        } catch (Exception ex) {
            MLog.d("Failed to unregister screen state broadcast receiver (never registered).");
        }
        if (interstitialView != null) interstitialView.onDestroy();
    }

    @MotivInterface
    public void onPause() {
        if (interstitialView != null) interstitialView.onPause();
    }

    @MotivInterface
    public void onResume() {
        if (interstitialView != null) interstitialView.onResume();
    }

    @MotivInterface
    public void loadView() {
        // Does nothing unless an ad has loaded and a bind layout is set.
        interstitialView.loadView();
    }

    @MotivInterface
    public void setAdBindLayout(ViewGroup layout) {
        bindLayout = layout;
    }

    /**
     * A non-static inner class: it writes the outer object's state, load time and video config
     * when a load completes.
     */
    public class InterstitialView extends AdView {

        public InterstitialView(@NonNull Context context) {
            this(context, null);
        }

        public InterstitialView(@NonNull Context context, @Nullable AttributeSet attrs) {
            // attrs is not passed on. The controller's saved and current refresh flags are both
            // cleared, so it does not reload on its own.
            super(context, null);
            setAutoRefreshDisable();
        }

        private AdResData getAdData() {
            return this.adResData;
        }

        @Override
        public void loadInternalAdView(AdResData adResData) {
            // Without a controller the ad is never marked ready.
            if (adViewController == null) return;
            // A video ad is ready only once its VAST config is prepared for show().
            if (adResData.getAdType() == AdType.ADTYPE_VIDEO) {
                VastVideoDownloaderFactory.create(context).download(adResData.getAdm(),
                        new VastVideoDownloader.Listener() {
                            @Override
                            public void onVastVideoConfigurationPrepared(@Nullable VastVideoConfig config) {
                                if (config == null) {
                                    onNoAd(NoAdCode.VIDEO_DOWNLOAD_ERROR);
                                    return;
                                }
                                vastVideoConfig = config;
                                currentInterstitialState = InterstitialState.AD_READY;
                                adLoadTime = System.currentTimeMillis();
                            }
                        }, adResData, context);
                return;
            }
            // Non-video ads are ready at once, and show() reads them back through getAdData.
            currentInterstitialState = InterstitialState.AD_READY;
            adLoadTime = System.currentTimeMillis();
        }

        public void setTimer(int timer) {
            if (adViewController != null) {
                adViewController.adService.setTimer(timer);
            }
        }

        public void setInstl(boolean enable){
            if(adViewController != null) {
                adViewController.adService.setInstl(enable);
            }
        }

        public void setAutoRefreshDisable() {
            if (adViewController != null) {
                adViewController.savedRefreshEnabled = false;
                adViewController.setRefreshEnabled(false);
            }
        }

        public void loadView() {
            if (adResData == null || bindLayout == null) {
                return;
            }
            // Each call builds a new web view and adds it to bindLayout without removing earlier
            // ones.
            HtmlWebView htmlWebView = new HtmlWebView(context, adResData);
            htmlWebView.initialize(this);
            htmlWebView.loadHtmlResponse(adResData.getAdm());
            // The layout is resized only when both sizes are positive, with each value passed
            // through Dips.asIntPixels.
            if (adResData.getWidth() > 0 && adResData.getHeight() > 0) {
                bindLayout.getLayoutParams().height =
                        Dips.asIntPixels(adResData.getHeight(), getContext());
                bindLayout.getLayoutParams().width =
                        Dips.asIntPixels(adResData.getWidth(), getContext());
            }
            // The web view fills the bound layout.
            bindLayout.addView(htmlWebView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The info icon appears only when an info URL exists. It uses the built-in privacy
            // icon unless a custom image URL is given, which Glide loads with full disk caching.
            if (!TextUtils.isEmpty(adResData.getAdInfoUrl())) {
                adInfoImg = new ImageView(getContext());
                if (TextUtils.isEmpty(adResData.getAdInfoImgUrl())) {
                    BitmapDrawable infoIcon = ArrowIcon.PRIVACY_INFORMATION_ICON.getDrawable(getContext());
                    adInfoImg.setImageDrawable(infoIcon);
                } else {
                    Glide.with(getContext()).load(adResData.getAdInfoImgUrl()).diskCacheStrategy(
                            DiskCacheStrategy.ALL).into(adInfoImg);
                }
                final String adInfoUrl = adResData.getAdInfoUrl();
                adInfoImg.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        IntentUtils.clickLink(context, adInfoUrl);
                    }
                });
                adInfoImg.setVisibility(View.VISIBLE);
                // A 20-dip square centred in the layout, which is then shifted by margins.
                int imageSize = Dips.asIntPixels(20.0F, context);
                final FrameLayout.LayoutParams layoutParams =
                        new FrameLayout.LayoutParams(imageSize, imageSize, Gravity.CENTER);
                int leftMargin = 0;
                int rightMargin = 0;
                // If Dips.asIntPixels doubles its input, width 320 and height 50 make imageSize
                // 40. That gives leftMargin 320 - 20 = 300, and the height-based value 50 - 20 =
                // 30 is passed as the bottom margin.
                if (adResData.getWidth() > 0 && adResData.getHeight() > 0) {
                    leftMargin = (Dips.asIntPixels(adResData.getWidth() / 2, context) - imageSize / 2);
                    rightMargin = (Dips.asIntPixels(adResData.getHeight() / 2, context) - imageSize / 2);
                }
                layoutParams.setMargins(leftMargin, 0, 0, rightMargin);
                bindLayout.addView(adInfoImg, layoutParams);
            }
        }
    }
}
