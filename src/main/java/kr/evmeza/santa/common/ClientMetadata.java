/*
 * Lazily created, process-wide singleton that reads device, app, carrier, display and network
 * details for ad requests. Each getter queries Android (Build, TelephonyManager,
 * ConnectivityManager, resources, package manager) at call time and returns null or UNKNOWN when a
 * service, permission or value is missing. The advertising id and do-not-track flag are the only
 * stored state: setAdvertisingInfo writes them, and until then getUid, getGoogleId and getUidType
 * return null.
 */
package kr.evmeza.santa.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import kr.evmeza.santa.ads.BuildConfig;
import kr.evmeza.santa.log.MLog;

/**
 * Device, app and network values sent with ad requests. Values are read from Android on each call,
 * except the advertising info, which AdvertisingUtils sets once it is fetched.
 */
public class ClientMetadata {
    private static final String UID_TYPE_GAID = "gaid";

    /**
     * volatile for the double-checked locking in getInstance.
     */
    private static volatile ClientMetadata instance;

    /**
     * The application context is kept so the singleton does not hold an Activity; the given
     * context is used only when getApplicationContext returns null.
     */
    private final Context context;
    /**
     * volatile so values set on another thread are seen by readers.
     */
    private volatile boolean advertisingInfoSet;
    private volatile String advertisingId;
    private volatile boolean doNotTrack;

    public enum NetworkType {
        UNKNOWN(0),
        ETHERNET(1),
        WIFI(2),
        MOBILE(3);

        private final int id;

        NetworkType(int id) {
            this.id = id;
        }

        /**
         * Returns the id boxed; WIFI gives 2.
         */
        public Integer getId() {
            return id;
        }
    }

    private ClientMetadata(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    /**
     * Double-checked locking; only the first caller's context is used, and later contexts are
     * ignored.
     */
    public static ClientMetadata getInstance(Context context) {
        if (instance == null) {
            synchronized (ClientMetadata.class) {
                if (instance == null) {
                    instance = new ClientMetadata(context);
                }
            }
        }
        return instance;
    }

    public String getAppPackageName() {
        return context.getPackageName();
    }

    public String getSdkVersion() {
        return BuildConfig.VERSION;
    }

    public String getDeviceOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getAppVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            MLog.d("Failed to retrieve PackageInfo#versionName.");
            // null when the package info is not found.
            return null;
        }
    }

    private TelephonyManager getTelephonyManager() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * The network operator is MCC (3 digits) followed by MNC, e.g. "45005".
     */
    private String getNetworkOperator() {
        TelephonyManager tm = getTelephonyManager();
        String operator = tm != null ? tm.getNetworkOperator() : null;
        // Operators shorter than 3 characters become null, so getMcc's substring(0, 3) always has
        // three characters.
        return operator != null && operator.length() >= 3 ? operator : null;
    }

    public String getMcc() {
        String operator = getNetworkOperator();
        // "45005" gives "450".
        return operator != null ? operator.substring(0, 3) : null;
    }

    public String getMnc() {
        String operator = getNetworkOperator();
        // "45005" gives "05"; an operator of exactly three characters gives null.
        return operator != null && operator.length() > 3 ? operator.substring(3) : null;
    }

    public String getIsoCountryCode() {
        TelephonyManager tm = getTelephonyManager();
        String iso = tm != null ? tm.getNetworkCountryIso() : null;
        // An empty country code becomes null.
        return TextUtils.isEmpty(iso) ? null : iso;
    }

    public String getNetworkOperatorName() {
        TelephonyManager tm = getTelephonyManager();
        return tm != null ? tm.getNetworkOperatorName() : null;
    }

    public String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    @SuppressWarnings("deprecation")
    public String getOrientationString() {
        // One letter per orientation: p, l or s, and u for anything else.
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return "p";
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return "l";
        } else if (orientation == Configuration.ORIENTATION_SQUARE) {
            return "s";
        }
        return "u";
    }

    public Point getDeviceDimensions() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public float getDensity() {
        return context.getResources().getDisplayMetrics().density;
    }

    public float getFontScale() {
        return context.getResources().getConfiguration().fontScale;
    }

    @SuppressWarnings("deprecation")
    public NetworkType getActiveNetworkType() {
        // Without ACCESS_NETWORK_STATE the connectivity service is not queried at all.
        if (!isPermissionGranted(Manifest.permission.ACCESS_NETWORK_STATE)) {
            return NetworkType.UNKNOWN;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null) {
            return NetworkType.UNKNOWN;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_ETHERNET:
                return NetworkType.ETHERNET;
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.WIFI;
            // All mobile subtypes collapse to MOBILE.
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
                return NetworkType.MOBILE;
            default:
                return NetworkType.UNKNOWN;
        }
    }

    public boolean hasWifiScanPermission() {
        return isPermissionGranted(Manifest.permission.ACCESS_WIFI_STATE);
    }

    private boolean isPermissionGranted(String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The id and flag are written before advertisingInfoSet, so a reader that sees true for it
     * also sees both values.
     */
    public void setAdvertisingInfo(String advertisingId, boolean doNotTrack) {
        this.advertisingId = advertisingId;
        this.doNotTrack = doNotTrack;
        this.advertisingInfoSet = true;
    }

    public boolean isAdvertisingInfoSet() {
        return advertisingInfoSet;
    }

    /**
     * null until setAdvertisingInfo runs.
     */
    public String getUid() {
        return advertisingId;
    }

    /**
     * "gaid" once the advertising id is set, null before.
     */
    public String getUidType() {
        return advertisingInfoSet ? UID_TYPE_GAID : null;
    }

    public boolean isDoNotTrackSet() {
        return doNotTrack;
    }

    /**
     * Same value as getUid.
     */
    public String getGoogleId() {
        return advertisingId;
    }
}
