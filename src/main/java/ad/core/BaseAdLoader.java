package ad.core;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.Objects;

import ad.type.AdType;

import kr.evmeza.santa.NoAdCode;
import kr.evmeza.santa.log.MLog;
import kr.evmeza.santa.network.data.res.AdResData;
import kr.evmeza.santa.network.service.AdService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseAdLoader implements Callback<AdResData>
{

    // Context
    public Context context;

    // 광고 API 요청 Api Service
    public AdService adService;

    // 광고 유닛 아이디, 위치
    public String adUnitId;
    public Location location;

    // 광고 데이터, 새로고침 시간, 광고 응답 리스너
    public AdResData adResData;
    public int refreshTime;
    public AdListener listener;

    @SuppressWarnings({"WeakerAccess"})
    public interface AdListener
    {
        // 광고 요청 성공시 콜백
        void loadAdSuccess(AdResData adResData);

        // 광고 요청 실패시 콜백
        void noAd(NoAdCode errorCode);
    }

    public BaseAdLoader(@NonNull Context context, AdListener listener)
    {
        this.context = context;
        this.adService = new AdService(this.context);
        this.listener = listener;
    }


    public void load()
    {
        // Without an ad unit id nothing is requested and the listener gets no callback.
        if (TextUtils.isEmpty(adUnitId))
        {
            MLog.d("Can't load an ad in this ad view because the ad unit ID is not set. Did you forget to call setAdUnitId()?");
            return;
        }

        //광고 유닛 아이디 설정 및 광고 API 콜
        //API는 항상 retrofit을 활용해서 콜만 걸면 된다.
        adService.withAdUnitId(adUnitId).withLocation(location);
        adService.request(this);
    }

    // [필수 구현] 응답 callback
    @Override
    public void onResponse(@NonNull Call<AdResData> call, Response<AdResData> response)
    {
        // A null body is reported as BAD_BODY before the status code is looked at.
        adResData = response.body();

        if (adResData == null) {
            listener.noAd(NoAdCode.BAD_BODY);
            return;
        } else {
            Objects.requireNonNull(call, "call == null");
            Log.d("RETROFIT", "RESPONSE " + response.toString());
            if (response.code() == 204) {
                // No content
                listener.noAd(NoAdCode.NO_FILL);
                return;
            } else if (adResData.getAdType() == AdType.ADTYPE_UNKNOWN) {
                listener.noAd(NoAdCode.NO_FILL);
                return;
            }
        }

        final int adTimer = adService.getTimer();
        if (adTimer > 0) {
            // The service timer is in seconds and stored in milliseconds, e.g. 5 becomes 5000; at
            // zero or below the value from the response is kept.
            adResData.setInstlTimer(adTimer * 1000);
        }
        // 광고 응답 성공시 응답 콜백
        listener.loadAdSuccess(adResData);
    }

    // [필수 구현] 실패 callback
    @Override
    public final void onFailure(@NonNull Call<AdResData> call, Throwable t)
    {
        Log.d("RETROFIT", "Error " + t.toString());
        // Transport failures are reported to the listener as no fill, not as a separate error.
        listener.noAd(NoAdCode.NO_FILL); // 응답 실패시
    }

}
