/*
 * Renders an ad response inside this view by picking a path on the ad type. Banner responses load
 * their markup into one HtmlWebView that is kept and reused across loads. Video responses are
 * fetched as a VAST config, and a new ExoVastPlayerView is handed to adViewController.
 * loadInternalAdView is the only entry point and overrides AdView. The first banner load attaches
 * the web view and fires onShow, while later loads only swap its data and markup.
 */
package kr.evmeza.santa.ads;

import ad.type.AdType;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import vast.VastVideoDownloader;

import factory.VastVideoDownloaderFactory;

import config.VastVideoConfig;

import kr.evmeza.santa.NoAdCode;
import kr.evmeza.santa.ads.view.AdView;
import kr.evmeza.santa.ads.view.BaseVastPlayerView;
import kr.evmeza.santa.ads.view.ExoVastPlayerView;
import kr.evmeza.santa.ads.view.HtmlWebView;
import kr.evmeza.santa.cache.CacheService;
import kr.evmeza.santa.log.MLog;
import kr.evmeza.santa.network.data.res.AdResData;
import kr.evmeza.santa.utils.MotivInterface;

public class BannerAdView extends AdView {

    private HtmlWebView htmlWebView;

    @MotivInterface
    public BannerAdView(@NonNull Context context) {
        this(context, null);
    }

    @MotivInterface
    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void loadInternalAdView(@NonNull AdResData adResData) {
        if(adResData.getAdType() == AdType.ADTYPE_BANNER) {
            // A local copy is used so the field is set only after the markup load has been
            // started, which lets the check further down spot the first load.
            HtmlWebView htmlWebView = this.htmlWebView;
            if(htmlWebView == null) {
                htmlWebView = new HtmlWebView(getContext(), adResData);
                htmlWebView.initialize(this);
            } else {
                htmlWebView.setAdData(adResData);
            }
            htmlWebView.loadHtmlResponse(adResData.getAdm());
            // Only a newly created web view is stored and shown. On later loads the existing web
            // view is already in place, so neither showAd nor onShow runs again.
            if(this.htmlWebView == null) {
                this.htmlWebView = htmlWebView;
                if(adViewController != null) {
                    adViewController.showAd(htmlWebView, adResData);
                    onAdListener.onShow();
                }
            }
        } else if(adResData.getAdType() == AdType.ADTYPE_VIDEO) {
            // Video needs the disk cache. If it can't be set up, the method logs and returns
            // before isDataChanged is cleared, so the data stays marked as changed.
            if(!CacheService.initializeDiskCache(this.getContext())) {
                MLog.e(NoAdCode.VIDEO_CACHE_ERROR.getErrorMessage());
                return;
            }
            try {
                // The download finishes later through the listener. A null config is reported to
                // onNoAd as a download error and nothing is shown.
                VastVideoDownloaderFactory.create(this.getContext()).download(
                        super.adResData.getAdm(),
                        new VastVideoDownloader.Listener() {
                            @Override
                            public void onVastVideoConfigurationPrepared(@Nullable VastVideoConfig config) {
                                if(config == null) {
                                    MLog.e("ERROR");
                                    onNoAd(NoAdCode.VIDEO_DOWNLOAD_ERROR);
                                    return;
                                }
                                // Each prepared config gets a fresh player view, which is shown
                                // before its config is set and onCreate is called.
                                BaseVastPlayerView view = new ExoVastPlayerView(getContext());
                                if (adViewController != null) {
                                    adViewController.showAd(view, adResData);
                                    onAdListener.onShow();
                                }
                                view.setVastConfig(config, -1, -1l);
                                view.onCreate();
                            }
                        },
                        super.adResData,
                        this.getContext()
                );
            } catch (IllegalStateException ex) {
                // An IllegalStateException from starting the download is only logged, and control
                // still reaches the isDataChanged reset below.
                MLog.e(ex.toString());
            }
        } else {
            return;
        }
        // Reached after the banner path, or once a video download has been started. Other ad types
        // return above and leave the flag unchanged.
        isDataChanged = false;
    }

}
