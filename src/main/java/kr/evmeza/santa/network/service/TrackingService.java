/*
 * Sends tracking-URL requests asynchronously and only logs each outcome, since the response type
 * is Void. The Iterable overload sends one separate request for each non-empty URL through the
 * single-URL overload, which builds a Retrofit call from APIAdapter and enqueues it.
 */
package kr.evmeza.santa.network.service;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kr.evmeza.santa.log.MLog;
import kr.evmeza.santa.network.api.TrackingAPI;
import kr.evmeza.santa.network.core.APIAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TrackingService extends BaseService<Void> {
    private final String trackUrl;

    public TrackingService(@NonNull Context context, String url) {
        super(context);
        this.trackUrl = url;
    }


    /**
     * Nothing is returned to the caller; both the status code and any failure end up only in the
     * debug log.
     */
    public static void execute(Context context, String trackingUrl) {
        new TrackingService(context, trackingUrl).request(new Callback<Void>() {
            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                MLog.d("RequestTracking", "onResponse : " + response.code() + ", trackingUrl : " + trackingUrl);
            }

            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                MLog.d("RequestTracking", "onFailure : " + t.getMessage());

            }
        });
    }

    /**
     * A null list or context returns without sending anything; for ["a", "", null, "b"] two
     * requests go out.
     */
    public static void execute(Context context, @Nullable Iterable<String> trackings) {
        if (trackings == null || context == null) {
            return;
        }
        for (String track : trackings) {
            if (TextUtils.isEmpty(track)) {
                continue;
            }
            TrackingService.execute(context, track);
        }
    }

    @Override
    public void request(Callback<Void> callback) {
        // The context here is the one stored by the BaseService constructor.
        TrackingAPI trackingAPI = APIAdapter.retrofit(context, TrackingAPI.class);
        Call<Void> call = trackingAPI.tracking(trackUrl);
        // Enqueue returns at once, and the callback runs when the request completes or fails.
        call.enqueue(callback);
    }
}
