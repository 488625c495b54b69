/*
 * Retrofit GET to a full tracker URL, with the response body discarded.
 */
package kr.evmeza.santa.network.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface TrackingAPI {
    @GET
    Call<Void> tracking(@Url String url);
}
