/*
 * Holds the views of one native ad layout and fills them with ad content. The constructor looks up
 * each id from a NativeViewBinder under the root view and type-checks it. The setters then write
 * text, rating, Glide-loaded images, a video config and an ad-info link into whichever views were
 * bound, and skip the ones left null. A BitmapSource set through setImageController changes how
 * setMain and setIconImg display images.
 */
package kr.evmeza.santa.ads.view;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ad.core.BitmapSource;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import ad.ui.ArrowIcon;

import config.VastVideoConfig;

import kr.evmeza.santa.log.MLog;
import kr.evmeza.santa.utils.IntentUtils;
import kr.evmeza.santa.utils.VideoUtils;

/**
 * 레이아웃의 네이티브 광고 component 를 담는 holder 입니다.
 */

public class NativeViewHolder {
  public View root;
  public ImageView main;
  public ImageView iconImg;
  public TextView cta;
  public TextView title;
  public TextView text;
  public RatingBar ratingBar;
  /**
   * When non-null, setMain and setIconImg show bitmaps from this source once Glide finishes
   * downloading, instead of loading the URL into the view.
   */
  private BitmapSource imageController;
  public RelativeLayout media; // exo player media layout
  /**
   * Not type-checked, so it may be any View.
   */
  public View adInfoView;

  /**
   * Slots are bound in the order cta, icon, main, media, text, title, rating, ad info, and an id
   * of -1 skips a slot. A view of the wrong type, or an id missing under root, logs an error and
   * returns, leaving that slot and every later one null. For example, a bad icon id also leaves
   * main through ad info unbound.
   */
  public NativeViewHolder(View root, NativeViewBinder viewBinder) {
    this.root = root;

    if (viewBinder == null) {
      throw new NullPointerException("NativeViewBinder is Null");
    }

    View view;
    if (viewBinder.getCtaId() != -1) {
      view = root.findViewById(viewBinder.getCtaId());
      if (!(view instanceof TextView)) {
        MLog.e("cta not button");
        return;
      }
      this.cta = (TextView)view;
    }

    if (viewBinder.getIconId() != -1) {
      view = root.findViewById(viewBinder.getIconId());
      if (!(view instanceof ImageView)) {
        MLog.e("icon view is must imageView");
        return;
      }
      this.iconImg = (ImageView)view;
    }

    if (viewBinder.getMainId() != -1) {
      view = root.findViewById(viewBinder.getMainId());
      if (!(view instanceof ImageView)) {
        MLog.e("main view is must imageView");
        return;
      }
      this.main = (ImageView)view;
    }

    if (viewBinder.getMediaId() != -1) {
      view = root.findViewById(viewBinder.getMediaId());
      if (!(view instanceof NativeVideoView)) {
        MLog.e("main view is must NativeVideoView");
        return;
      }
      // With ExoPlayer disabled, media stays null and every media method becomes a no-op.
      if (VideoUtils.isExoPlayerEnable()) {
        this.media = (NativeVideoView)view;
      }
    }

    if (viewBinder.getTextId() != -1) {
      view = root.findViewById(viewBinder.getTextId());
      if (!(view instanceof TextView)) {
        MLog.e("text view is must TextView");
        return;
      }
      this.text = (TextView)view;
    }

    if (viewBinder.getTitleId() != -1) {
      view = root.findViewById(viewBinder.getTitleId());
      if (!(view instanceof TextView)) {
        MLog.e("title is must TextView");
        return;
      }
      this.title = (TextView)view;
    }

    if (viewBinder.getRatingBarId() != -1) {
      view = root.findViewById(viewBinder.getRatingBarId());
      if (!(view instanceof RatingBar)) {
        MLog.e("rating is must RatingBar");
        return;
      }
      this.ratingBar = (RatingBar)view;
    }

    if (viewBinder.getAdInfoId() != -1) {
      this.adInfoView = root.findViewById(viewBinder.getAdInfoId());
    }
  }

  public View getRootLayout() {
    return this.root;
  }

  /**
   * Ignores an empty URL or an unbound main view. DiskCacheStrategy.ALL keeps both the source data
   * and the decoded result on disk.
   */
  public void setMain(String mainUrl) {
    if (TextUtils.isEmpty(mainUrl)) {
      return;
    }

    if (this.main != null) {
      if (this.imageController != null) {
        // With a BitmapSource set, Glide fetches the URL as a Bitmap and, when it is ready, the
        // view receives imageController.getDefaultBitmap(). The resource argument is unused.
        Glide.with(root.getContext())
            .asBitmap()
            .load(mainUrl)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(new CustomTarget<Bitmap>() {
              @Override
              public void onResourceReady(@NonNull Bitmap resource,
                  @Nullable Transition<? super Bitmap> transition) {
                main.getWidth();
                main.getHeight();
                Bitmap bitmap = imageController.getDefaultBitmap();
                main.setImageBitmap(bitmap);
              }

              @Override
              public void onLoadCleared(@Nullable Drawable placeholder) {

              }

            });
      } else {
        // Without a BitmapSource, Glide loads the URL straight into the ImageView.
        Glide.with(root.getContext())
            .load(mainUrl)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(main);
      }
    }
  }

  /**
   * When media is bound, the argument must be a VastVideoConfig or the cast throws
   * ClassCastException. Otherwise any argument, null included, is ignored.
   */
  public void setMedia(Object vastConfig) {
    if (this.media != null) {
      ((NativeVideoView)media).setVastConfig((VastVideoConfig)vastConfig);
    }
  }

  /**
   * Same flow as setMain, but without the empty-URL check, and the BitmapSource path shows
   * getBitmap() instead of getDefaultBitmap().
   */
  public void setIconImg(String imgUrl) {
    if (this.iconImg != null) {
      if (this.imageController != null) {
        Glide.with(root.getContext())
            .asBitmap()
            .load(imgUrl)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(new CustomTarget<Bitmap>() {
              @Override
              public void onResourceReady(@NonNull Bitmap resource,
                  @Nullable Transition<? super Bitmap> transition) {
                iconImg.getWidth();
                iconImg.getHeight();
                Bitmap bitmap = imageController.getBitmap();
                iconImg.setImageBitmap(bitmap);
              }

              @Override public void onLoadCleared(@Nullable Drawable placeholder) {

              }
            });
      } else {
        Glide.with(root.getContext())
            .load(imgUrl)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(iconImg);
      }
    }
  }

  public void setTitle(String title) {
    if (this.title != null) {
      this.title.setText(title);
    }
  }

  public void setText(String text) {
    if (this.text != null) {
      this.text.setText(text);
    }
  }

  /**
   * Visibility is forced on every call, so a layout that starts with the cta hidden shows it once
   * text is set.
   */
  public void setCta(String cta) {
    if (this.cta != null) {
      this.cta.setVisibility(View.VISIBLE);
      this.cta.setText(cta);
      this.cta.setClickable(false);
    }
  }

  public void setRating(float rating) {
    if (this.ratingBar != null) {
      this.ratingBar.setRating(rating);
    }
  }

  /**
   * An empty URL hides the view. Otherwise the view becomes visible and a click opens adInfoUrl
   * through IntentUtils.clickLink, and each call replaces the previous listener.
   */
  public void setAdInfoUrl(final String adInfoUrl, String adInfoImage) {
    if (this.adInfoView == null) return;

    if (TextUtils.isEmpty(adInfoUrl)) {
      this.adInfoView.setVisibility(View.GONE);
      return;
    }

    // 이미지가 없을 때만 기본 아이콘 또는 지정 이미지를 채운다
    if (this.adInfoView instanceof ImageView) {
      ImageView imageView = (ImageView)this.adInfoView;
      Drawable drawable = imageView.getDrawable();
      // An existing image is kept. Only an empty view gets the built-in privacy icon, or, when
      // adInfoImage is given, that image through Glide.
      if (drawable == null) {
        if (TextUtils.isEmpty(adInfoImage)) {
          imageView.setImageDrawable(ArrowIcon.PRIVACY_INFORMATION_ICON.getDrawable(this.root.getContext()));
        }
        else {
          Glide.with(root.getContext())
              .load(adInfoImage)
              .diskCacheStrategy(DiskCacheStrategy.ALL)
              .into(imageView);
        }
      }
    }

    this.adInfoView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        IntentUtils.clickLink(v.getContext(), adInfoUrl);
      }
    });
    this.adInfoView.setVisibility(View.VISIBLE);
  }

  /**
   * Affects only setMain and setIconImg calls made after it.
   */
  public void setImageController(BitmapSource imageController) {
    this.imageController = imageController;
  }

  /**
   * Media calls do nothing when no NativeVideoView was bound, so hosts may call them for every
   * layout.
   */
  public void onMediaResume() {
    if (this.media != null) {
      ((NativeVideoView)this.media).onResume();
    }
  }

  public void onMediaPause() {
    if (this.media != null) {
      ((NativeVideoView)this.media).onPause();
    }
  }

  public void onMediaDestroy() {
    if (this.media != null) {
      ((NativeVideoView)this.media).onPause();
    }
  }

  public void setMediaGone() {
    if (this.media != null) {
      this.media.setVisibility(View.GONE);
    }

  }

  public void setMainGone(){
    if (this.main != null) {
      this.main.setVisibility(View.GONE);
    }
  }
}
