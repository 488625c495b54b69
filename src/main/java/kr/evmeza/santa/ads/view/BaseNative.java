/*
 * Loads one native ad at a time through a BannerAd and reports the result to the subclass
 * callbacks onLoaded and onFailed. When a response carries a video asset, the disk cache is
 * prepared and the VAST video is downloaded first. onLoaded then runs only if the downloaded
 * config still belongs to the current response. Callers set assets, unit id and targeting, call
 * loadAd, and then use isReady or show with an age limit in seconds. impression and click send the
 * tracking URLs of the loaded ad, and impression is guarded so each response is tracked once.
 */
package kr.evmeza.santa.ads.view;

import android.content.Context;
import android.location.Location;

import androidx.annotation.Nullable;

import ad.core.BaseAdLoader;
import ad.core.BannerAd;
import ad.core.ClickTracker;

import vast.VastVideoDownloader;

import config.VastVideoConfig;

import factory.VastVideoDownloaderFactory;

import java.util.ArrayList;
import java.util.List;

import kr.evmeza.santa.NoAdCode;
import kr.evmeza.santa.cache.CacheService;
import kr.evmeza.santa.log.MLog;
import kr.evmeza.santa.network.api.NetworkUtils;
import kr.evmeza.santa.network.data.res.AdResData;
import kr.evmeza.santa.network.service.BaseAdService;
import kr.evmeza.santa.network.service.TrackingService;
import kr.evmeza.santa.utils.MotivInterface;

abstract class BaseNative {

    public String adUnitId;

    public NativeViewBinder nativeViewBinder;

    public Context context;

    /**
     * Wall-clock time the last response arrived, taken before any video download. It is 0 before a
     * first load, so the age checks fail until then.
     */
    public long adLoadTime;
    public BannerAd nativeController;

    public AdResData adResData;
    public AdResData.NativeAd adNativeData;
    private NativeAsset[] requiredAsset;

    public Object vastVideoConfig;

    public BaseNative(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
        NetworkUtils.setUserAgent(context);

        nativeController = new BannerAd(this.context, new BaseAdLoader.AdListener() {
            @Override
            public void loadAdSuccess(AdResData adData) {
                adResData = adData;
                adNativeData = adData.getNativeAd();
                adLoadTime = System.currentTimeMillis();

                // Video ads need the disk cache; if it cannot be set up, the ad fails at once and
                // nothing is downloaded.
                if (adNativeData.hasVideoAsset()) {
                    if (!CacheService.initializeDiskCache(context)) {
                        MLog.e(NoAdCode.VIDEO_CACHE_ERROR.getErrorMessage());
                        onFailed(NoAdCode.VIDEO_CACHE_ERROR);
                        return;
                    }

                    VastVideoDownloader vastVideoDownloadTask = VastVideoDownloaderFactory.create(context);
                    VastVideoDownloader.Listener
                            videoDownloadListener = new VastVideoDownloader.Listener() {
                        @Override
                        public void onVastVideoConfigurationPrepared(@Nullable VastVideoConfig
                                                                             vastVideoConfig) {
                            // adResData is null or a newer ad if loadAd() ran again before the
                            // download finished; that result is then reported as
                            // VIDEO_DOWNLOAD_ERROR.
                            if (vastVideoConfig != null && adResData == adData) {
                                // 컨피그를 nativeAdData에 직접 넣는다
                                adNativeData.setVastVideoConfig(vastVideoConfig);
                                onLoaded();
                            } else {
                                onFailed(NoAdCode.VIDEO_DOWNLOAD_ERROR);
                            }
                        }
                    };
                    // For video ads, onLoaded is deferred until this download's listener runs.
                    vastVideoDownloadTask.download(adNativeData.getVideo(), videoDownloadListener, adResData, context);
                } else {
                    onLoaded();
                }
            }

            @Override
            public void noAd(NoAdCode adCode) {
                onFailed(adCode);
            }
        });
    }

    private void internalLoadAd() {
        BaseAdService adService = nativeController.adService;
        if (nativeViewBinder != null) {
            ArrayList<String> baseAssets = nativeViewBinder.getBaseAssets();
            // Base assets are sent only when the binder lists at least one.
            if (baseAssets.size() > 0 && adService != null) {
                adService.setBaseAssets(baseAssets);
            }
        }

        if (requiredAsset != null && requiredAsset.length > 0) {
            ArrayList<String> requiredAssets = new ArrayList<>();
            // Each required asset is sent in its toString form.
            for (NativeAsset nativeAsset : requiredAsset) {
                requiredAssets.add(nativeAsset.toString());
            }

            if (adService != null) {
                adService.setRequiredAssets(requiredAssets);
            }
        }

        // The unit id is copied into the controller on every load, so setAdUnitId takes effect on
        // the next loadAd.
        nativeController.adUnitId = adUnitId;
        nativeController.load();
    }

    public void impression(final AdResData adData) {
        if (null == context || null == adData) {
            return;
        }

        // The request flag on the response turns repeat calls for the same response into no-ops;
        // onShow runs before the URLs are sent.
        if (adData.isNativeAd() && adData.getNativeAd().isImptracker() && !adData.getIsImpressionRequest()) {
            adData.setIsImpressionRequest(true);
            onShow();
            TrackingService.execute(context, adData.getImpUrl());
            MLog.e("노출되었습니다. == " + adData.getImpUrl());

            // A second impression tracker from the native data is sent alongside the response's
            // impression URL when present.
            if (adNativeData != null && adNativeData.getImptracker() != null) {
                TrackingService.execute(context, adNativeData.getImptracker());
            }
        }
    }

    public void click() {
        if (adResData == null || adNativeData == null) {
            return;
        }

        // If the interceptor claims the click, only the click trackers are sent and onClick is not
        // called. Otherwise ClickTracker handles both the click URL and the trackers, and onClick
        // follows.
        if (onClickInterceptor(adResData.getClickUrl())) {
            List<String> clickTrackers = adResData.getNativeAd().getClktracker();

            if (clickTrackers != null && clickTrackers.size() > 0) {
                TrackingService.execute(context, clickTrackers);
            }
        } else {
            String clickUrl = adResData.getClickUrl();

            List<String> clickTrackers = adResData.getNativeAd().getClktracker();

            ClickTracker clickTrackingHandler = new ClickTracker(clickUrl);
            clickTrackingHandler.trackingUrls = clickTrackers;
            clickTrackingHandler.track(context);
            onClick();
        }
    }

    @MotivInterface
    public abstract void show();

    ////Native Ad Function////

    @MotivInterface
    public void setNativeViewBinder(final NativeViewBinder binder) {
        nativeViewBinder = binder;
    }

    @MotivInterface
    public void setAdUnitId(final String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @MotivInterface
    public void setRequiredAsset(NativeAsset[] requiredAsset) {
        this.requiredAsset = requiredAsset;
    }

    @MotivInterface
    public void setLocation(final Location location) {
        this.nativeController.location = location;
    }


    @MotivInterface
    public void setTestMode(boolean value) {
        this.nativeController.adService.setTestMode(value);
    }

    @MotivInterface
    public void setCoppa(boolean value) {
        this.nativeController.adService.setCoppa(value);
    }

    @MotivInterface
    public void setRewarded(boolean value) {
        this.nativeController.adService.setRewarded(value);
    }

    @MotivInterface
    public void setTimer(final int seconds) {
        this.nativeController.adService.setTimer(seconds);
    }

    @MotivInterface
    public void addKeyword(String key, String val) {
        this.nativeController.adService.addKeyword(key, val);
    }

    @MotivInterface
    public void loadAd() {
        // Clearing adResData makes isReady false until a new response arrives. A video download
        // still running from the previous load then reports failure.
        adResData = null;
        internalLoadAd();
    }

    @MotivInterface
    public boolean show(int seconds) {
        // Example: an ad loaded 2500 ms ago has an age of 2 after integer division. With seconds 2
        // it is shown; with seconds 1, show returns false and nothing is shown.
        long cacheAge = System.currentTimeMillis() - adLoadTime;

        //cache milisecond to second
        if ((cacheAge / 1000) > seconds) {
            return false;
        }

        this.show();
        return true;
    }

    /**
     * 광고를 불러온 상태값을 반환
     */
    @MotivInterface
    public boolean isReady() {
        // A response still waiting for its video download already counts as ready, because both
        // fields are set before the download starts.
        return adResData != null && adNativeData != null;
    }

    @MotivInterface
    public boolean isReady(int seconds) {
        // Same age rule as show(int): the age in whole seconds, rounded down, must not exceed the
        // limit.
        long cacheAge = System.currentTimeMillis() - adLoadTime;

        //cache milisecond to second
        if ((cacheAge / 1000) > seconds) {
            return false;
        }

        return isReady();
    }

    public abstract void onLoaded();

    public abstract void onFailed(NoAdCode adCode);

    public abstract void onShow();

    public abstract void onClick();

    /**
     * Returning true means the subclass handled the click itself, and click then sends only the
     * trackers.
     */
    public abstract boolean onClickInterceptor(final String clickUrl);


    @MotivInterface
    public abstract void onResume();

    @MotivInterface
    public abstract void onPause();

    @MotivInterface
    public abstract void onDestroy();
}
