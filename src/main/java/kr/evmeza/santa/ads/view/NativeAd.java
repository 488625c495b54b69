/*
 * Native ad that fills an app-supplied layout with ad data and forwards events to the app. show
 * binds the loaded AdResData into a NativeViewHolder over the binder's root view, or a view
 * inflated from its layout id. It then records the impression once the card has a width, waiting
 * for a layout pass if needed. A tap anywhere on the card calls click. The load, show, click and
 * failure callbacks go to the OnAdListener, and an OnClickInterceptor can take over click URLs.
 * onResume, onPause and onDestroy reach only the media of the last bound holder.
 */
package kr.evmeza.santa.ads.view;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;

import ad.core.BitmapSource;

import kr.evmeza.santa.NoAdCode;
import kr.evmeza.santa.ads.OnAdListener;
import kr.evmeza.santa.ads.OnClickInterceptor;
import kr.evmeza.santa.network.data.res.AdResData;
import kr.evmeza.santa.utils.IntentUtils;
import kr.evmeza.santa.utils.MotivInterface;

public class NativeAd extends BaseNative {

    private OnAdListener onAdListener;
    /**
     * Handed to each new holder at bind time, so a change made after show reaches only the next
     * binding.
     */
    private BitmapSource imageController;
    private OnClickInterceptor onClickInterceptor;
    /**
     * Replaced by each successful bindData and null until the first one.
     */
    private NativeViewHolder holder;

    @MotivInterface
    public NativeAd(Context context, String placementId, OnAdListener onAdListener) {
        super(context, placementId);
        this.onAdListener = onAdListener;
    }

    @MotivInterface
    public void setOnAdListener(OnAdListener onAdListener) {
        this.onAdListener = onAdListener;
    }

    public void setOnClickInterceptor(OnClickInterceptor onClickInterceptor) {
        this.onClickInterceptor = onClickInterceptor;
    }

    /**
     * Returns false when the ad is not loaded. A missing binder, or one with neither a root view
     * nor a positive layout id, throws instead, so the binder must be set before show.
     */
    public boolean bindData() {
        if (!isReady()) {
            return false;
        }
        if (nativeViewBinder == null) {
            throw new NullPointerException("NativeViewBinder is Null");
        }

        View rootLayout = nativeViewBinder.getRootLayout();
        if (rootLayout == null) {
            // Resource ids are positive, so 0 or less counts as no layout.
            if (nativeViewBinder.getLayoutId() > 0) {
                rootLayout = View.inflate(context, nativeViewBinder.getLayoutId(), null);
            } else {
                throw new NullPointerException("NativeViewBinder RootLayout is Null");
            }
        }

        // Visibility is forced on even if the supplied view was hidden.
        rootLayout.setVisibility(View.VISIBLE);

        holder = new NativeViewHolder(rootLayout, nativeViewBinder);
        holder.setImageController(imageController);
        bindAdDataFromView(context, holder, adResData);

        return true;

    }

    private void bindAdDataFromView(final Context context, @NonNull final NativeViewHolder holder, @NonNull final AdResData data) {
        holder.setTitle(data.getNativeAd().getTitle());
        holder.setText(data.getNativeAd().getDesc());
        holder.setCta(data.getNativeAd().getCtatext());
        holder.setIconImg(data.getNativeAd().getIcon());
        holder.setMain(data.getNativeAd().getMain());
        // With a VAST config the video goes in the media view and the main image is hidden;
        // without one the media view is hidden instead.
        if (data.getNativeAd().getVastVideoConfig() != null) {
            holder.setMedia(data.getNativeAd().getVastVideoConfig());
            holder.setMainGone();
        } else {
            holder.setMediaGone();
        }
        holder.setRating(data.getNativeAd().getRating());

        holder.setAdInfoUrl(data.getAdInfoUrl(), data.getAdInfoImgUrl());

        View rootLayout = holder.getRootLayout();
        // 클릭 이벤트는 카드에서만 발생하도록 하기 위함.
        if (holder.cta != null) {
            holder.cta.setClickable(false);
        }
        // Each binding sets a fresh listener, replacing any earlier one on the same root view.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                click();
            }
        });
    }


    @MotivInterface
    @Override
    public void show() {
        // Every call binds anew, so a second show builds a new holder and calls impression again.
        if (!bindData()) {
            return;
        }
        if (adResData == null || holder == null) {
            return;
        }

        // A width above zero means the card is already laid out. A view just inflated and not yet
        // attached has width 0, so it waits until the app attaches it and layout runs.
        if (holder.getRootLayout().getWidth() > 0) {
            impression(adResData);
        } else {
            holder.getRootLayout().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so repeated layout passes still give only
                    // one impression per show.
                    holder.getRootLayout().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    impression(adResData);
                }
            });
        }
    }

    @Override
    public void onLoaded() {
        if (onAdListener != null) {
            onAdListener.onLoad();
        }
    }

    @Override
    public void onShow() {
        if (onAdListener != null) {
            onAdListener.onShow();
        }
    }

    @Override
    public void onClick() {
        if (onAdListener != null) {
            onAdListener.onClick();
        }
    }

    @Override
    public void onFailed(final NoAdCode noAdCode) {
        if (onAdListener != null) {
            onAdListener.onNoAd(noAdCode);
        }
    }

    @Override
    public boolean onClickInterceptor(String clickUrl) {
        // With no interceptor the result is false, so the click is not taken over.
        if (onClickInterceptor != null) {
            return onClickInterceptor.onClickInterceptor(clickUrl);
        }

        return false;
    }

    @Override
    @MotivInterface
    public void onResume() {
        if (holder != null) {
            holder.onMediaResume();
        }
    }

    @Override
    @MotivInterface
    public void onPause() {
        if (holder != null) {
            holder.onMediaPause();
        }
    }

    @Override
    @MotivInterface
    public void onDestroy() {
        if (holder != null) {
            holder.onMediaDestroy();
        }
    }

    @MotivInterface
    public void setNativeImageController(BitmapSource imageController) {
        this.imageController = imageController;
    }

    /**
     * The card of the last binding: the binder's root view, or the view inflated from its layout
     * id, which the app attaches itself. Null before a binding.
     */
    @MotivInterface
    public View getRootLayout() {
        return holder != null ? holder.getRootLayout() : null;
    }

    @MotivInterface
    public void startInfo() {
        // Needs a loaded adResData; the info URL is opened through IntentUtils.
        IntentUtils.clickLink(context, adResData.getAdInfoUrl());
    }

    @Override
    public boolean isReady() {
        return this.adResData != null && this.adNativeData != null;
    }

    @Override
    public boolean isReady(int second) {
        long now = System.currentTimeMillis();
        // Age is in whole seconds, truncated, and must not exceed second. Loaded 30.9 s ago with
        // second = 30 gives 30, which passes on to isReady; at 31.0 s it gives 31 > 30, so the ad
        // is not ready.
        if ((now - adLoadTime) / 1000 > second) {
            return false;
        }
        return isReady();
    }
}
