package kr.evmeza.santa.ads;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import java.util.HashMap;
import java.util.Map;

import kr.evmeza.santa.common.ClientMetadata;
import kr.evmeza.santa.log.MLog;
import kr.evmeza.santa.utils.AdvertisingUtils;
import kr.evmeza.santa.utils.LocationService;

/**
 * WebView의 자바스크립트에 기기, 광고 및 위치 정보를 제공한다.
 */
public class WebViewInterface {
    /**
     * Every value except the GAID and the location is captured once in the constructor and never
     * refreshed.
     */
    private final Context context;
    private final String countryIso;
    private final String deviceModel;
    private final String deviceMake;
    private final String deviceOsVersion;
    private final String appVersion;
    private final String mcc;
    private final String mnc;
    private final Map<String, String> segment;

    /**
     * Stays false until setIsCoppa is called.
     */
    private boolean isCoppa;
    private Double latitude;
    private Double longitude;

    /**
     * 자바스크립트에 제공할 값들을 생성하고 설정한다.
     *
     * @param context 정보를 가져올 Context
     */
    public WebViewInterface(Context context) {
        this.context = context;
        ClientMetadata clientMetadata = ClientMetadata.getInstance(context);
        // The fetch starts only when advertising info is not yet set. getIfa reads ClientMetadata
        // on every call, so it can return a value that arrives after construction.
        if (!clientMetadata.isAdvertisingInfoSet()) {
            AdvertisingUtils.fetch(context);
        }
        deviceModel = Build.MODEL;
        deviceMake = Build.BRAND;
        deviceOsVersion = Build.VERSION.RELEASE;
        countryIso = clientMetadata.getIsoCountryCode();
        mcc = clientMetadata.getMcc();
        mnc = clientMetadata.getMnc();
        appVersion = getAppVersionFromContext();
        segment = new HashMap<>();
        setLocation();
    }

    private String getAppVersionFromContext() {
        try{
            String packageName = context.getPackageName();
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        }catch (Exception e){
            MLog.d("Failed to retrieve PackageInfo#versionName.");
        }
        // An empty version name makes hasAppVersion report false.
        return "";
    }

    /**
     * 마지막으로 알려진 위치로 위도, 경도를 갱신한다.
     *
     */
    public void setLocation() {
        Location location = LocationService.getLastKnownLocation(context);
        // A null location leaves any earlier latitude and longitude in place.
        if (location != null) {
            this.latitude = location.getLatitude();
            this.longitude = location.getLongitude();
        }
    }

    /**
     * GAID(Google Advertising ID)를 가져온다.
     *
     * @return GAID
     */
    @JavascriptInterface
    public String getIfa() {
        return ClientMetadata.getInstance(context).getGoogleId();
    }

    /**
     * COPPA 설정 여부를 반환한다.
     *
     * @return CoPPA 설정 여부
     */
    @JavascriptInterface
    public boolean isCoppa() {
        return isCoppa;
    }

    public void setIsCoppa(boolean coppa) {
        isCoppa = coppa;
    }

    /**
     * 세그먼트의 갯수를 반환한다.
     * @return 세그먼트의 갯수
     */
    @JavascriptInterface
    public int getSegmentSize() {
        return segment.size();
    }

    /**
     * 세그먼트를 설정한다. 값이 비어 있으면 무시한다.
     *
     * @param key   세그먼트의 Key
     * @param value 세그먼트의 Value
     */
    public void setSegment(final String key, final String value) {
        if (TextUtils.isEmpty(value)) return;
        // A repeated key replaces the earlier value, so it never appears twice.
        segment.put(key, value);
    }

    /**
     * 세그먼트를 반환한다. (예: "key1:value1,key2:value2,")
     *
     * @return 세그먼트
     */
    @JavascriptInterface
    public String getSegment() {
        // HashMap iteration order is unspecified, so pairs can come out in any order. Every pair,
        // including the last, ends in a comma, and an empty map yields "".
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : segment.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            builder.append(key).append(":").append(value).append(",");
        }
        return builder.toString();
    }

    /**
     * 기변국 코드 정보가 있는지 반환한다.
     *
     * @return 기변국 코드 정보가 있는지 여부
     */
    @JavascriptInterface
    public boolean hasMobileCountryCode() {
        return !TextUtils.isEmpty(mcc);
    }

    /**
     * 기변국 코드를 반환한다. hasMobileCountryCode()가 false일 경우 정보가 없다.
     *
     * @return 기변국 코드
     */
    @JavascriptInterface
    public String getMobileCountryCode() {
        return mcc;
    }

    /**
     * 기변망 코드 정보가 있는지 반환한다.
     *
     * @return 기변망 코드 정보가 있는지 여부
     */
    @JavascriptInterface
    public boolean hasMobileNetworkCode() {
        return !TextUtils.isEmpty(mnc);
    }

    /**
     * 기변망 코드를 반환한다. hasMobileNetworkCode()가 false일 경우 정보가 없다.
     *
     * @return 기변망 코드
     */
    @JavascriptInterface
    public String getMobileNetworkCode() {
        return mnc;
    }

    /**
     * 국가 정보가 있는지 반환한다.
     *
     * @return 국가 정보가 있는지 여부
     */
    @JavascriptInterface
    public boolean hasCountryIso() {
        return !TextUtils.isEmpty(countryIso);
    }

    /**
     * 국가 정보를 반환한다. hasCountryIso()가 false이면 정보가 없다.
     *
     * @return 국가 정보
     */
    @JavascriptInterface
    public String getCountryIso() {
        return countryIso;
    }

    /**
     * 디바이스 모델 정보가 있는지 반환한다.
     *
     * @return 디바이스 모델 정보가 있는지 여부
     */
    @JavascriptInterface
    public boolean hasDeviceModel() {
        return !TextUtils.isEmpty(deviceModel);
    }

    /**
     * 디바이스 모델 정보를 반환한다. hasDeviceModel()이 false이면 정보가 없다.
     *
     * @return 디바이스 모델 정보
     */
    @JavascriptInterface
    public String getDeviceModel() {
        return deviceModel;
    }

    /**
     * 디바이스 제조사 정보가 있는지 반환한다.
     *
     * @return 디바이스 제조사 정보가 있는지 여부
     */
    @JavascriptInterface
    public boolean hasDeviceMake() {
        return !TextUtils.isEmpty(deviceMake);
    }

    /**
     * 디바이스 제조사 정보를 반환한다. hasDeviceMake()가 false이면 정보가 없다.
     *
     * @return 디바이스 제조사 정보
     */
    @JavascriptInterface
    public String getDeviceMake() {
        return deviceMake;
    }

    /**
     * 디바이스 OS 버전 정보가 있는지 반환한다.
     *
     * @return 디바이스 OS 버전 정보가 있는지 여부
     */
    @JavascriptInterface
    public boolean hasOsVersion() {
        return !TextUtils.isEmpty(deviceOsVersion);
    }

    /**
     * 디바이스 OS 버전 정보를 반환한다. hasOsVersion()이 false이면 정보가 없다.
     *
     * @return 디바이스 OS 버전 정보
     */
    @JavascriptInterface
    public String getOsVersion() {
        return deviceOsVersion;
    }

    /**
     * App 버전(VersionName) 정보가 있는지 반환한다.
     *
     * @return App 버전 정보가 있는지 여부
     */
    @JavascriptInterface
    public boolean hasAppVersion() {
        return !TextUtils.isEmpty(appVersion);
    }

    /**
     * App의 버전 정보를 반환한다. hasAppVersion()이 false이면 정보가 없다.
     *
     * @return App 버젼 정보
     */
    @JavascriptInterface
    public String getAppVersion() {
        return appVersion;
    }

    /**
     * 위도와 경도를 설정한다. 둘 다 주어졌을 때만 바뀐다.
     *
     * @param lat 위도
     * @param lon 경도
     */
    public void setGeo(Double lat, Double lon) {
        if (lat != null && lon != null) {
            this.latitude = lat;
            this.longitude = lon;
        }
    }

    /**
     * 위도 및 경도의 정보 유무를 반환한다.
     *
     * @return 위도 및 경도 정보 유무
     */
    @JavascriptInterface
    public boolean hasGeo() {
        return (this.latitude != null && this.longitude != null);
    }

    /**
     * 위도를 반환한다. 정보가 없으면 빈 문자열을 반환한다.
     *
     * @return 위도
     */
    @JavascriptInterface
    public String getLat() {
        // Double.toString gives values such as "37.5".
        return (this.latitude != null) ? Double.toString(this.latitude) : "";
    }

    /**
     * 경도를 반환한다. 정보가 없으면 빈 문자열을 반환한다.
     *
     * @return 경도
     */
    @JavascriptInterface
    public String getLon() {
        return (this.longitude != null) ? Double.toString(this.longitude) : "";
    }
}
