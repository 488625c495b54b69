/*
 * Maps the parts of a native ad to view resource ids in a layout, given either as a layout
 * resource id or as a ready root View. The Builder starts every asset id at -1, and its chained
 * setters fill them in. build copies them into the final fields of an immutable binder.
 * getBaseAssets turns the positive ids into asset names in a fixed order, and
 * getBaseAssetSerializedString joins those names with commas.
 */
package kr.evmeza.santa.ads.view;

import android.view.View;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;

import kr.evmeza.santa.utils.MotivInterface;

@MotivInterface
public class NativeViewBinder implements Serializable {
    public final int layoutId;
    /**
     * Null when built from a layout id; layoutId is -1 when built from a root View.
     */
    public final View rootLayout;
    public final int titleId;
    public final int textId;
    public final int ctaId;
    public final int mainId;
    public final int mediaId;
    public final int iconId;
    public final int ratingId;
    /**
     * Stored and exposed, but not counted among the base assets.
     */
    public final int adInfoId;

    /**
     * Reachable only through Builder.build, which copies every value once.
     */
    private NativeViewBinder(@NonNull Builder builder) {
        layoutId = builder.layoutId;
        rootLayout = builder.rootLayout;
        titleId = builder.titleId;
        textId = builder.textId;
        ctaId = builder.ctaId;
        mainId = builder.mainId;
        mediaId = builder.mediaId;
        iconId = builder.iconId;
        ratingId = builder.ratingId;
        adInfoId = builder.adInfoId;
    }

    /**
     * Only ids above 0 count, so the -1 default and 0 are both left out; the order is title, text,
     * CTA, main image, video, icon, rating.
     */
    public ArrayList<String> getBaseAssets() {
        ArrayList<String> result = new ArrayList<>();
        if (titleId > 0) {
            result.add(NativeAsset.TITLE.toString());
        }

        if (textId > 0) {
            result.add(NativeAsset.DESC.toString());
        }
        if (ctaId > 0) {
            result.add(NativeAsset.CTATEXT.toString());
        }
        if (mainId > 0) {
            result.add(NativeAsset.MAINIMAGE.toString());
        }
        if (mediaId > 0) {
            result.add(NativeAsset.VIDEO.toString());
        }
        if (iconId > 0) {
            result.add(NativeAsset.ICON.toString());
        }
        if (ratingId > 0) {
            result.add(NativeAsset.RATING.toString());
        }
        return result;
    }

    /**
     * With only title and icon ids set, the result is the TITLE string, a comma, then the ICON
     * string; with no positive ids it is empty.
     */
    public String getBaseAssetSerializedString() {
        ArrayList<String> assets = getBaseAssets();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < assets.size(); i++) {
            if (i != 0) builder.append(",");
            builder.append(assets.get(i));
        }
        return builder.toString();
    }

    public int getLayoutId() {
        return layoutId;
    }

    public int getTitleId() {
        return titleId;
    }

    public int getTextId() {
        return textId;
    }

    public int getCtaId() {
        return ctaId;
    }

    public int getMainId() {
        return mainId;
    }

    public int getMediaId() {
        return mediaId;
    }

    public int getIconId() {
        return iconId;
    }

    public View getRootLayout() {
        return rootLayout;
    }

    public int getRatingBarId() {
        return ratingId;
    }

    public int getAdInfoId() {
        return adInfoId;
    }

    public static final class Builder implements Serializable {
        private final int layoutId;
        private final View rootLayout;
        /**
         * -1 marks an asset that is not bound, and getBaseAssets skips it.
         */
        private int titleId = -1;
        private int textId = -1;
        private int ctaId = -1;
        private int mainId = -1;
        private int mediaId = -1;
        private int iconId = -1;
        private int ratingId = -1;
        private int adInfoId = -1;

        /**
         * Uses an existing view tree; layoutId stays -1.
         */
        public Builder(View rootLayout) {
            this.layoutId = -1;
            this.rootLayout = rootLayout;
        }

        /**
         * Uses a layout resource; rootLayout stays null.
         */
        public Builder(int layoutId) {
            this.layoutId = layoutId;
            this.rootLayout = null;
        }

        /**
         * Each setter overwrites any earlier value and returns this for chaining.
         */
        @NonNull
        public final Builder titleTextViewId(int value) {
            titleId = value;
            return this;
        }

        @NonNull
        public final Builder textTextViewId(int value) {
            textId = value;
            return this;
        }

        @NonNull
        public final Builder callToActionButtonId(int value) {
            ctaId = value;
            return this;
        }

        @NonNull
        public final Builder mainImageId(int value) {
            mainId = value;
            return this;
        }

        @NonNull
        public final Builder mediaViewId(int value) {
            mediaId = value;
            return this;
        }

        @NonNull
        public final Builder iconImageId(int value) {
            iconId = value;
            return this;
        }


        @NonNull
        public final Builder ratingBarId(int value) {
            ratingId = value;
            return this;
        }

        @NonNull
        public final Builder adInfoImageId(int value) {
            adInfoId = value;
            return this;
        }

        /**
         * Later builder changes do not affect a binder that was already built.
         */
        @NonNull
        public final NativeViewBinder build() {
            return new NativeViewBinder(this);
        }
    }
}
