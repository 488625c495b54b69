/*
 * Holds one ad server response after Gson maps its JSON onto the annotated fields, with a nested
 * NativeAd for native-ad assets and tracker URL lists. Values missing from the JSON keep Java
 * defaults (0, false, null), so callers check flags such as isNativeAd or hasVideoAsset before
 * using the matching fields. Refresh time, the interstitial timer and the impression-request flag
 * also have setters, so later code can adjust them on the same object after parsing. instlTimer
 * and isImpressionRequest carry no @Expose, so a Gson instance that honours only @Expose never
 * fills them.
 */
package kr.evmeza.santa.network.data.res;

import ad.type.AdType;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AdResData implements Serializable {

    @SerializedName("result_code")
    @Expose
    private int resultCode;

    @SerializedName("refresh_time")
    @Expose
    private int refreshTime;

    @SerializedName("ad_type")
    @Expose
    private int adType;

    @SerializedName("request_id")
    @Expose
    private String requestId;

    @SerializedName("dsp_campaign_id")
    @Expose
    private String dspCampaignId;

    @SerializedName("dsp_creative_id")
    @Expose
    private String dspCreativeId;

    @Expose
    private int width;

    @Expose
    private int height;

    /**
     * Accepts either "click_url" or the short key "clk", so both response styles fill this one
     * field.
     */
    @SerializedName(value = "click_url", alternate = {"clk"})
    @Expose
    private String clickUrl;

    @SerializedName("imp_url")
    @Expose
    private String impUrl;

    /**
     * Both "html" and "video" fill adm, so the value alone does not tell which key the markup
     * arrived under.
     */
    @SerializedName(value = "html", alternate = {"video"})
    @Expose
    private String adm;

    /**
     * A missing "wv_clk" leaves false, and the same holds for the other boolean keys below.
     */
    @SerializedName("wv_clk")
    @Expose
    private boolean isInBrowser;

    @SerializedName("deeplink")
    @Expose
    private boolean isDeepLink;

    @SerializedName("is_direct")
    @Expose
    private boolean isDirect;

    /**
     * 광고정보 URL정보
     */
    @SerializedName("ad_info_url")
    @Expose
    private String adInfoUrl;

    /**
     * 광고정보 이미지URL 정보
     */
    @SerializedName("ad_info_img_url")
    @Expose
    private String adInfoImgUrl;

    /**
     * 네이티브 광고 정보
     */
    @SerializedName("native")
    @Expose
    private NativeAd nativeAd;

    @SerializedName("o")
    @Expose
    private String orientation;

    private int instlTimer;

    private boolean isImpressionRequest = false;


    public int getResultCode() {
        return resultCode;
    }

    /**
     * Scans the AdType constants in declaration order and returns the first whose code equals the
     * raw adType. For example, a raw 4 returns the constant that declares code 4. A code that no
     * constant declares yields ADTYPE_UNKNOWN, and so does a missing key left at 0 unless some
     * constant uses 0.
     */
    public AdType getAdType() {
        for (AdType type : AdType.values()) {
            if (type.code == adType) {
                return type;
            }
        }
        return AdType.ADTYPE_UNKNOWN;
    }

    public int getRefreshTime() {
        return refreshTime;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getDspCampaignId() {
        return dspCampaignId;
    }

    public String getDspCreativeId() {
        return dspCreativeId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getImpUrl() {
        return impUrl;
    }

    public String getAdm() {
        return adm;
    }

    public boolean isInBrowser() {
        return isInBrowser;
    }

    public boolean isDeepLink() {
        return isDeepLink;
    }

    public boolean isDirect() {
        return isDirect;
    }

    public String getAdInfoUrl() {
        return adInfoUrl;
    }

    public String getAdInfoImgUrl() {
        return adInfoImgUrl;
    }

    /**
     * True as soon as a "native" object was present, even one with no assets filled.
     */
    public boolean isNativeAd() {
        return nativeAd != null;
    }

    public AdResData.NativeAd getNativeAd() {
        return nativeAd;
    }

    public String getOrientation() {
        return orientation;
    }

    public int getInstlTimer() {
        return instlTimer;
    }

    public boolean getIsImpressionRequest() {
        return isImpressionRequest;
    }

    public void setRefreshTime(int refreshTime) {
        this.refreshTime = refreshTime;
    }

    public void setInstlTimer(int instlTimer) {
        this.instlTimer = instlTimer;
    }

    public void setIsImpressionRequest(boolean isImpressionRequest) {
        this.isImpressionRequest = isImpressionRequest;
    }

    /**
     * Numeric assets such as rating, likes and downloads stay 0 when absent, so a real 0 cannot be
     * told apart from a missing value.
     */
    public class NativeAd implements Serializable {


        /**
         * 광고 제목
         */
        @Expose
        private String title;

        @Expose
        private String video;
        /**
         * 광고 Icon URL
         */
        @Expose
        private String icon;

        /**
         * 광고 Main이미지 URL
         */
        @Expose
        private String main;

        /**
         * 광고 발행자
         */
        @Expose
        private String sponsored;

        @Expose
        private String desc;

        /**
         * 광고 별점점수
         */
        @Expose
        private float rating;

        @Expose
        private int likes;

        /**
         * 광고 다운로드 수
         */
        @Expose
        private int downloads;

        /**
         * 광고 가격
         */
        @Expose
        private String price;

        @Expose
        private String saleprice;

        /**
         * 광고 전화번호
         */
        @Expose
        private String phone;


        /**
         * 광고 설명 2
         */
        @Expose
        private String desc2;

        @Expose
        private String displayurl;

        /**
         * 광고 CTA
         */
        @Expose
        private String ctatext;

        /**
         * These tracker lists are null when their key is absent, so use isImptracker and
         * isClktracker to check for entries first.
         */
        @Expose
        private List<String> imptracker;

        @Expose
        private List<String> clktracker;

        @Expose
        private Object vastVideoConfig;

        public String getTitle() {
            return title;
        }

        public String getVideo() {
            return video;
        }

        public String getIcon() {
            return icon;
        }

        public String getMain() {
            return main;
        }

        public String getSponsored() {
            return sponsored;
        }

        public String getDesc() {
            return desc;
        }

        public float getRating() {
            return rating;
        }

        public int getLikes() {
            return likes;
        }

        public int getDownloads() {
            return downloads;
        }

        public String getPrice() {
            return price;
        }

        public String getSaleprice() {
            return saleprice;
        }

        public String getPhone() {
            return phone;
        }

        public String getDesc2() {
            return desc2;
        }

        public String getDisplayurl() {
            return displayurl;
        }

        public String getCtatext() {
            return ctatext;
        }

        public List<String> getImptracker() {
            return imptracker;
        }

        /**
         * False for both a null and an empty list, so iterating getImptracker is only valid once
         * this returns true; isClktracker below works the same way.
         */
        public boolean isImptracker() {
            return imptracker != null && imptracker.size() > 0;
        }

        public List<String> getClktracker() {
            return clktracker;
        }

        public boolean isClktracker() {
            return clktracker != null && clktracker.size() > 0;
        }

        /**
         * Typed as Object, so readers must cast the stored value back to whatever type was set.
         */
        public void setVastVideoConfig(Object vastVideoConfig) { this.vastVideoConfig = vastVideoConfig; }

        public Object getVastVideoConfig() { return vastVideoConfig; }

        /**
         * TextUtils.isEmpty treats null and "" alike, so a missing video string and a blank one
         * both mean no video asset.
         */
        public boolean hasVideoAsset() { return !TextUtils.isEmpty(video); }
    }

}
