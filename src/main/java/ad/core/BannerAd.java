/*
 * Loads a banner ad only when the device has network connectivity. Offline, it logs and returns
 * without calling either listener callback; otherwise the base loader checks the unit ID and sends
 * the request.
 */
package ad.core;

import android.content.Context;

import androidx.annotation.NonNull;

import kr.evmeza.santa.log.MLog;
import kr.evmeza.santa.network.api.NetworkUtils;

public final class BannerAd extends BaseAdLoader
{

    public BannerAd(@NonNull Context context, @NonNull AdListener listener)
    {
        super(context, listener);
    }

    @Override
    public void load()
    {
        // Offline, no request is sent, so neither loadAdSuccess nor noAd runs for this attempt.
        if (!NetworkUtils.isConnected(context))
        {
            MLog.d("Can't load an ad because there is no network connectivity.");
            return;
        }

        super.load();
    }
}
