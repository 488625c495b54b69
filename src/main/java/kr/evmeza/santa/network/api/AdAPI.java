/*
 * Retrofit declaration of the ad call: a POST to APIUrl.PATH_AD with per-call headers from a map
 * and an AdReqData body, answered as AdResData.
 */
package kr.evmeza.santa.network.api;

import java.util.Map;

import kr.evmeza.santa.network.common.APIUrl;
import kr.evmeza.santa.network.data.req.AdReqData;
import kr.evmeza.santa.network.data.res.AdResData;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface AdAPI {
    @POST(APIUrl.PATH_AD)
    Call<AdResData> ad(@HeaderMap Map<String, String> headers, @Body AdReqData body);
}
