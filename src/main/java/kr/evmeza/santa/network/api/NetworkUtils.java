/*
 * Network helpers: a connectivity check and a user agent cached for the whole process.
 * getUserAgent fills the cache on first use through setUserAgent, which prefers the web view's
 * default and falls back to the http.agent system property.
 */
package kr.evmeza.santa.network.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebSettings;

import kr.evmeza.santa.log.MLog;

public class NetworkUtils {
    private static volatile String userAgent;

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Keeps the web view's default user agent; falls back to the system http.agent.
     */
    public static void setUserAgent(Context context) {
        // Once set, the value is kept for the life of the process; two first calls at once may
        // both compute it, and the last write wins.
        if (userAgent != null) {
            return;
        }
        try {
            userAgent = WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            MLog.d("Failed to read the default user agent: " + e);
            userAgent = System.getProperty("http.agent");
        }
    }

    public static String getUserAgent(Context context) {
        if (userAgent == null) {
            setUserAgent(context);
        }
        return userAgent;
    }
}
