/*
 * Base class for the network services. The constructor stores the Context and builds the default
 * HTTP headers once. Subclasses implement request() to send a call with those headers and report
 * the result to the given Retrofit callback.
 */
package kr.evmeza.santa.network.service;

import android.content.Context;
import android.os.Build;
import android.os.LocaleList;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Locale;

import kr.evmeza.santa.network.api.NetworkUtils;

import retrofit2.Callback;

public abstract class BaseService<T> {

    public static final String KEY_API_VERSION = "v";
    public static final String KEY_BUNDLE_ID = "bundle";
    public static final String KEY_SDK_VERSION = "sv";
    public static final String KEY_OS_VERSION = "os";
    public static final String KEY_APP_VERSION = "av";
    public static final String KEY_MOBILE_COUNTRY_CODE = "mcc";
    public static final String KEY_MOBILE_NETWORK_CODE = "mnc";
    public static final String KEY_ISO_COUNTRY_CODE = "iso";

    public Context context;
    public HashMap<String, String> headers;

    public BaseService(@NonNull Context context) {
        // Assigned before setDefaultHeaderParam runs, because building the headers reads the
        // context.
        this.context = context;
        headers = new HashMap<>();
        setDefaultHeaderParam();
    }


    private void setDefaultHeaderParam() {
        headers.put("User-Agent", NetworkUtils.getUserAgent(context));

        String language = null;
        // From API 24 on, the first entry of the configured locale list is used; older versions
        // read the single configuration locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = getContext().getResources().getConfiguration().getLocales();
            if (localeList.size() > 0) {
                language = localeList.get(0).getLanguage().trim();
            }
        } else {
            Locale locale = getContext().getResources().getConfiguration().locale;
            if (locale != null) {
                language = locale.getLanguage().trim();
            }
        }

        // Falls back to the JVM default locale. If that is also blank, no Accept-Language header
        // is sent at all.
        if (language == null || language.isEmpty()) {
            language = Locale.getDefault().getLanguage().trim();
        }
        if (!language.isEmpty()) {
            headers.put("Accept-Language", language);
        }
    }

    public Context getContext() {
        return context;
    }

    public abstract void request(Callback<T> out);
}
