/*
 * Turns a service into an ad request builder. Setters write targeting and consent options into the
 * shared baseAdreqData, setDefaultAdParams fills in device and app metadata from ClientMetadata,
 * and subclasses send the object in request(). baseAdreqData starts out null here, so a subclass
 * constructor must assign it before any setter runs. The boolean setters only ever raise a flag to
 * 1, so passing false leaves an earlier value untouched. Keywords collect in keywordMap, which
 * setDefaultAdParams passes to the request on every call.
 */
package kr.evmeza.santa.network.service;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.evmeza.santa.common.ClientMetadata;
import kr.evmeza.santa.network.data.req.BaseAdReqData;
import kr.evmeza.santa.utils.AdvertisingUtils;
import kr.evmeza.santa.utils.LocationService;
import kr.evmeza.santa.utils.Preconditions;
import kr.evmeza.santa.utils.TimeUtils;

public abstract class BaseAdService<T> extends BaseService<T> {
    public static final String KEY_UID = "uid";
    public static final String KEY_UID_TYPE = "uid_type";
    public static final String KEY_WIDTH = "w";
    public static final String KEY_HEIGHT = "h";
    public static final String KEY_DO_NOT_TRACKING = "dnt";
    public static final String KEY_DEVICE_MAKE = "make";
    public static final String KEY_DEVICE_MODEL = "model";
    public static final String KEY_LOCATION_LATITUDE = "lat";
    public static final String KEY_LOCATION_LONGITUDE = "lon";
    public static final String KEY_LOCATION_ACCURACY = "lla";
    public static final String KEY_LOCATION_FRESHNESS = "llf";
    public static final String KEY_LOCATION_FROM_SDK = "llsdk";
    public static final String KEY_LOCATION_TYPE = "lltype";
    public static final String KEY_AD_UNIT_ID = "id";
    public static final String KEY_KEYWORD = "keyword";
    public static final String KEY_TIMEZONE_OFFSET = "z";
    public static final String KEY_ORIENTATION = "o";
    public static final String KEY_SCREEN_SCALE = "sc_a";
    public static final String KEY_CARRIER_NAME = "cn";
    public static final String KEY_CONNECTION_TYPE = "ct";
    public static final String KEY_TEST_MODE = "test";
    public static final String KEY_IS_COPPA = "coppa";
    public static final String KEY_FONT_SCALE = "fos";
    public static final String KEY_REWARDED = "rewarded";
    public static final String KEY_TIMER = "timer";
    public static final String KEY_INSTL = "instl";
    public static final String KEY_HAS_WIFI_SCAN_PERMISSION = "wsp";
    public static final String KEY_YOB = "e_yob";
    public static final String KEY_GENDER = "e_gender";
    public static final String KEY_UID20 = "uidtoken";

    public static final String KEY_MRAID = "mr";
    public static final String KEY_BASE_ASSETS = "base_assets";
    public static final String KEY_REQUITED_ASSETS = "required_assets";

    private HashMap<String, List<String>> keywordMap = new HashMap<>();
    public String adUnitId;
    public volatile BaseAdReqData baseAdreqData;

    public BaseAdService(@NonNull Context context) {
        super(context);
    }

    /**
     * Returns this so calls can be chained. The id only reaches the request when
     * setDefaultAdParams copies it.
     */
    public BaseAdService withAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    public BaseAdService withLocation(Location location) {
        setLocation(location);
        return this;
    }

    public Map<String, List<String>> getKeywordMap() {
        return keywordMap;
    }


    public void setLocation(@Nullable Location location) {
        // Use the LocationService location if it is at least as recent as the given one
        Location locationService = LocationService.getLastKnownLocation(getContext());
        // A tie goes to LocationService: when both times are 1000 ms, the given location is
        // replaced. A null argument is replaced by any known service location.
        if (locationService != null && (location == null || locationService.getTime() >= location
                .getTime())) {
            location = locationService;
        }

        // With no location from either source, the request's location fields keep whatever they
        // held before.
        if (location != null) {
            baseAdreqData.setLatitude(String.valueOf(location.getLatitude()));
            baseAdreqData.setLongitude(String.valueOf(location.getLongitude()));
            baseAdreqData.setLla((int) location.getAccuracy());
            baseAdreqData.setLlf(
                    calculateLocationStalenessInMilliseconds(location));
            baseAdreqData.setLltype(getLatLongTypeKey(location, locationService));
            // Reference comparison sets llsdk only when the LocationService object itself was
            // chosen above.
            if (location == locationService) {
                baseAdreqData.setLlsdk(1);
            }
        }
    }

    /**
     * Sets whether the user has given us permission to access wifi scan information.
     */
    public void setHasWifiPermission(boolean hasWifiPermission) {
        if (hasWifiPermission) {
            baseAdreqData.setWsp(1);
        }
    }

    public void setUid20(String uid20) {
        baseAdreqData.setUidtoken(uid20);
    }

    /**
     * Appends to the list for that type and creates the list on first use. Duplicates are kept, so
     * adding ("genre", "rock") twice stores "rock" twice.
     */
    public void addKeyword(String type, String value) {
        List<String> list = keywordMap.get(type);
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(value);
        keywordMap.put(type, list);
    }

    @Deprecated
    public void setGender(boolean isMan) {
        baseAdreqData.setGender(isMan ? "M" : "F");
    }

    @Deprecated
    public void setYob(String age) {
        baseAdreqData.setYob(age);
    }

    public void setTestMode(boolean testMode) {
        if (testMode) {
            baseAdreqData.setTest(1);
        }
    }

    /**
     * 아동용 광고인 경우
     */
    public void setCoppa(boolean isCoppa) {
        if (isCoppa) {
            baseAdreqData.setCoppa(1);
        }
    }

    /**
     * 리워드 영상 플레이 여부
     */
    public void setRewarded(boolean isRewarded) {
        if (isRewarded) {
            baseAdreqData.setRewarded(1);
        }
    }

    /**
     * Negative timers clamp to 0: setTimer(-5) stores 0, and setTimer(15) stores 15.
     */
    public void setTimer(int timer) {
        timer = timer >= 0 ? timer : 0;
        baseAdreqData.setTimer(timer);
    }

    public int getTimer() {
        return baseAdreqData.getTimer();
    }

    public void setInstl(boolean isInstl) {
        if (isInstl) {
            baseAdreqData.setInstl(1);
        }
    }

    /**
     * An empty list leaves any earlier assets in place, and a null list throws
     * NullPointerException at size(); setRequiredAssets below behaves the same way.
     */
    public void setBaseAssets(ArrayList<String> baseAssets) {
        if (baseAssets.size() > 0) {
            baseAdreqData.setBaseAssets(baseAssets);
        }
    }

    public void setRequiredAssets(ArrayList<String> requiredAssets) {
        if (requiredAssets.size() > 0) {
            baseAdreqData.setRequiredAssets(requiredAssets);
        }
    }

    /**
     * Reads ClientMetadata on every call and overwrites the device fields, so repeated calls
     * reflect current state. The ad unit id is copied from adUnitId here, so withAdUnitId has to
     * come first.
     */
    public void setDefaultAdParams() {
        baseAdreqData.setAdUnitId(adUnitId);


        ClientMetadata cm = ClientMetadata.getInstance(getContext());
        baseAdreqData.setBundle(cm.getAppPackageName());
        baseAdreqData.setSv(cm.getSdkVersion());
        baseAdreqData.setOv(cm.getDeviceOsVersion());
        baseAdreqData.setAv(cm.getAppVersion());
        baseAdreqData.setMcc(cm.getMcc());
        baseAdreqData.setMnc(cm.getMnc());
        baseAdreqData.setIso(cm.getIsoCountryCode());
        baseAdreqData.setDeviceMake(cm.getDeviceManufacturer());
        baseAdreqData.setDeviceModel(cm.getDeviceModel());
        baseAdreqData.setZ(TimeUtils.getTimeZoneOffsetString());
        baseAdreqData.setO(cm.getOrientationString());
        Point point = cm.getDeviceDimensions();
        baseAdreqData.setWidth(point.x);
        baseAdreqData.setHeight(point.y);
        baseAdreqData.setSc_a(String.valueOf(cm.getDensity()));
        baseAdreqData.setCn(cm.getNetworkOperatorName());
        baseAdreqData.setCt(cm.getActiveNetworkType().getId());
        baseAdreqData.setFos(String.valueOf(cm.getFontScale()));
        baseAdreqData.setKeywordMap(getKeywordMap());

        // uid and uidType are captured before the fetch below, so this request carries whatever
        // values ClientMetadata held beforehand.
        String uid = cm.getUid();
        String uidType = cm.getUidType();

        if (!cm.isAdvertisingInfoSet()) {
            AdvertisingUtils.fetch(getContext());
        }

        baseAdreqData.setUid(uid);
        baseAdreqData.setUidType(uidType);
        // dnt is always written as 1 or 0, unlike the option flags, which are only ever raised.
        baseAdreqData.setDnt(cm.isDoNotTrackSet() ? 1 : 0);

        // This can only add the wsp flag; it never clears a wsp already set through
        // setHasWifiPermission.
        if (cm.hasWifiScanPermission()) {
            baseAdreqData.setWsp(1);
        }
    }

    /**
     * 현재 시간과 위치 시간의 차이(밀리초)를 반환한다.
     */
    public static int calculateLocationStalenessInMilliseconds(Location location) {
        Preconditions.checkNotNull(location);
        final long locationTimeInMillis = location.getTime();
        // A fix taken 2,500 ms ago yields 2500. The long difference is narrowed to int, so ages
        // past Integer.MAX_VALUE ms (about 24.8 days) wrap around. A location time in the future
        // gives a negative value.
        return (int) (System.currentTimeMillis() - locationTimeInMillis);
    }

    /**
     * 1: GPS, 2: 네트워크, 4: LocationService 위치, 3: 그 외
     */
    private int getLatLongTypeKey(Location location, Location locationProvider) {
        // The provider is checked before identity, so a GPS fix from LocationService still reports
        // 1. Code 4 is reached only for LocationService locations from some other provider.
        if ("gps".equals(location.getProvider())) {
            return 1;
        } else if ("network".equals(location.getProvider())) {
            return 2;
        } else if (location == locationProvider) {
            return 4;
        } else {
            return 3;
        }
    }
}
