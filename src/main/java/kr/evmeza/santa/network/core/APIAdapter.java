/*
 * Builds Retrofit service proxies. Each call makes a fresh OkHttp client, adds the interceptor if
 * one is given, installs Gson conversion, and uses a callback executor that posts to the main
 * looper. The short overload targets APIUrl.getBaseAdUrl() with no interceptor.
 */
package kr.evmeza.santa.network.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.Executor;

import kr.evmeza.santa.network.common.APIUrl;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class APIAdapter {

    public static <T> T retrofit(Context context, Class<T> api) {
        return retrofit(context, api, APIUrl.getBaseAdUrl(), null);
    }

    /**
     * Callbacks are delivered on the main thread.
     */
    public static <T> T retrofit(Context context, Class<T> api, String baseUrl, @Nullable Interceptor interceptor) {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        // An interceptor such as TestInterceptor can answer calls before they reach the network.
        if (interceptor != null) {
            client.addInterceptor(interceptor);
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client.build())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(@NonNull Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .build();
        // Nothing is cached, so every call pays for a new client and a new Retrofit instance.
        return retrofit.create(api);
    }
}
