/*
 * Loads banner ads and refreshes them on a main-thread timer. Each response goes through the base
 * handling, which notifies the listener. The refresh period is then converted to milliseconds, a
 * failure counter grows on non-200 responses, and the next load is scheduled with a capped
 * backoff. Being offline also schedules a retry. Pause and resume save and restore the refresh
 * flag, and showAd swaps the rendered banner into the host view on the main thread.
 */
package ad.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kr.evmeza.santa.ads.view.AdView;
import kr.evmeza.santa.log.MLog;
import kr.evmeza.santa.network.api.NetworkUtils;
import kr.evmeza.santa.network.data.res.AdResData;
import kr.evmeza.santa.utils.Dips;

import retrofit2.Call;
import retrofit2.Response;

public final class RefreshingBannerAd extends BaseAdLoader
{
    /**
     * Backoff exponent: it starts at 1, grows only on non-200 responses while refresh is on, and
     * is never reset in this class.
     */
    public int refreshCount = 1;
    public boolean refreshEnabled = true;
    /**
     * Set when a load is actually attempted; setRefreshEnabled only logs and reschedules after
     * that point.
     */
    public boolean loading;
    /**
     * Field initializers run in order, so this starts as true.
     */
    public boolean savedRefreshEnabled = refreshEnabled;
    public final AdView adView;
    public final Handler handler;
    public final Runnable refreshRunnable;

    public RefreshingBannerAd(@NonNull Context context, @Nullable AdView adView, @NonNull AdListener listener)
    {
        super(context, listener);
        this.adView = adView;
        this.handler = new Handler(Looper.getMainLooper());
        this.refreshRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                load();
            }
        };
    }

    @Override
    public void onResponse(@NonNull Call<AdResData> call, Response<AdResData> response)
    {
        super.onResponse(call, response);

        // The server sends the refresh time in seconds; it becomes milliseconds in both the field
        // and the ad data, for example 30 becomes 30000. When the body is null, refreshTime keeps
        // its previous value.
        if (adResData != null && adResData.getRefreshTime() > 0 && adResData.getResultCode() == 200)
        {
            int refreshTimeSec = adResData.getRefreshTime();
            refreshTime = refreshTimeSec > 0 ? refreshTimeSec * 1000 : 0;
            adResData.setRefreshTime(refreshTime);
        }

        // Each non-200 response lengthens later refresh delays.
        if (refreshEnabled && refreshTime > 0 && response.code() != 200)
        {
            refreshCount++;
        }

        // Runs after every response, success or failure, so the refresh cycle continues.
        scheduleRefresh();
    }

    @Override
    public void load()
    {
        if (!NetworkUtils.isConnected(context))
        {
            MLog.d("Can't load an ad because there is no network connectivity.");
            // Offline loads still schedule the next attempt, so refreshing resumes once
            // connectivity returns.
            scheduleRefresh();
            return;
        }

        loading = true;

        super.load();

    }


    /******************************************
     * 배너 노출
     ******************************************/

    public final void showAd(final ViewGroup adView, final AdResData adData)
    {
        // Posting to the main-looper handler keeps view changes on the UI thread; the parameter is
        // the rendered banner, not the host view.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                addAdView(adView, adData);
            }
        });
    }

    private void addAdView(View adView, AdResData adData)
    {
        if (this.adView == null) return;

        this.adView.removeAllViews();

        // Size in dips applies only when both width and height are positive, for example 320 by
        // 50; otherwise both sides wrap content.
        this.adView.addView(adView,
                new FrameLayout.LayoutParams(
                        (adData.getWidth() > 0 && adData.getHeight() > 0 ? Dips.asIntPixels(adData.getWidth(), context) : FrameLayout.LayoutParams.WRAP_CONTENT),
                        (adData.getWidth() > 0 && adData.getHeight() > 0 ? Dips.asIntPixels(adData.getHeight(), context) : FrameLayout.LayoutParams.WRAP_CONTENT),
                        Gravity.CENTER));


    }



    //region - Refresh Ad

    public final void scheduleRefresh()
    {
        // Any pending refresh is removed first, so at most one refresh is ever queued.
        handler.removeCallbacks(refreshRunnable);

        if (!refreshEnabled || refreshTime <= 0) return;

        // The power is cast to long before multiplying, so the factor truncates: with 30000 ms,
        // count 1 gives 30000, count 2 gives 60000, count 3 gives 90000, count 4 gives 150000. The
        // delay is capped at 600000 ms.
        long delay = refreshTime * (long) Math.pow(1.5, refreshCount);
        handler.postDelayed(refreshRunnable, Math.min(600000L, delay));
    }

    public final void setRefreshEnabled(boolean refreshEnabled)
    {
        // Logs only on a real change after loading has started.
        if (loading && this.refreshEnabled != refreshEnabled)
        {
            final String enabledString = refreshEnabled ? "enabled" : "disabled";
            MLog.d("Refresh " + enabledString + " for ad unit (" + adUnitId + ").");
        }

        this.refreshEnabled = refreshEnabled;

        if (loading && refreshEnabled)
        {
            scheduleRefresh();
        }
        else if (!refreshEnabled)
        {
            // Disabling cancels any queued refresh at once, even before the first load.
            handler.removeCallbacks(refreshRunnable);
        }
    }

    public final void pauseRefresh()
    {
        // Calling pause twice before resume saves false, so resume then keeps refresh off.
        savedRefreshEnabled = refreshEnabled;
        setRefreshEnabled(false);
    }

    public final void resumeRefresh() {
        setRefreshEnabled(savedRefreshEnabled);
    }
    //endregion
}
