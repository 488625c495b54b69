/*
 * Shows an HTML interstitial inside the fullscreen activity. After the base setup, it loads the ad
 * markup into a web view that fills the container. It may add a small ad-info icon at the bottom
 * end, then adds the close control and finally sets the container as the activity's content.
 * Page-finished and redirect events from the web view become "show" and "click" broadcasts through
 * the base class.
 */
package ad.core;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import ad.ui.ArrowIcon;

import kr.evmeza.santa.ads.view.HtmlWebView;
import kr.evmeza.santa.ads.view.OnHtmlWebViewListener;
import kr.evmeza.santa.utils.Dips;
import kr.evmeza.santa.utils.IntentUtils;

public final class HtmlInterstitial extends FullscreenAd
{
    public HtmlWebView webView;

    /**
     * Maps web view events to broadcasts: the page finishing counts as a show, and any redirect
     * counts as a click.
     */
    public final OnHtmlWebViewListener webViewListener = new OnHtmlWebViewListener()
    {
        @Override
        public void onPageFinished(View webView) {
            //노출 성공
            broadcast("kr.evmeza.snata.interstitial.show");
        }

        @Override
        public void onPageRedirect(View webView, String url) {
            //광고 클릭
            broadcast("kr.evmeza.snata.interstitial.click");
        }

        // Returns false for every URL.
        @Override
        public boolean onClickInterceptor(View webView, String url) {
            return false;
        }
    };


    public HtmlInterstitial(Activity activity)
    {
        super(activity);
    }

    @Override
    public final void setUp()
    {
        // The base setUp must run first because it reads adResData and creates the container used
        // below. Without ad data it has already finished the activity.
        super.setUp();
        if (adResData == null) return;

        // WebView 초기화 및 리스너 연결
        webView = new HtmlWebView(activity, adResData);
        // The listener is attached before the markup loads, so the page-finished event that sends
        // the show broadcast is not lost.
        webView.initialize(webViewListener);

        //데이터 셋팅
        webView.loadHtmlResponse(adResData.getAdm());

        // 웹 앱 컨테이너에 내부배너 추가
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        // The web view is added first, so the info icon and close controls added later are drawn
        // above it in the FrameLayout.
        container.addView(webView, layoutParams);

        // 광고 정보
        if (!TextUtils.isEmpty(adResData.getAdInfoUrl()))
        {
            ImageView adLogo = new ImageView(container.getContext());
            // Without an icon image URL, the built-in privacy icon is used; otherwise Glide loads
            // the remote image and caches it on disk.
            if (TextUtils.isEmpty(adResData.getAdInfoImgUrl()))
            {
                adLogo.setImageDrawable(ArrowIcon.PRIVACY_INFORMATION_ICON.getDrawable(activity));
            }
            else
            {
                Glide.with(container.getContext())
                        .load(adResData.getAdInfoImgUrl())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(adLogo);
            }

            final String adInfoUrl = adResData.getAdInfoUrl();
            adResData.isInBrowser();
            adLogo.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    IntentUtils.clickLink(activity, adInfoUrl);
                }
            });
            int iconSize = Dips.asIntPixels(20.0f, activity);
            // Integer quarter of the icon size, for example 60 px gives a 15 px bottom and right
            // margin.
            int iconMargin = iconSize/4;

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.BOTTOM | Gravity.END);
            params.setMargins(0, 0, iconMargin , iconMargin );
            container.addView(adLogo, params);
        }

        // Added after the web view and icon so the close control stays on top.
        setupCloseButton(adResData.getInstlTimer());

        ViewGroup.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Set last, after every child is in the container.
        activity.setContentView(container, containerLayoutParams);
    }


}
