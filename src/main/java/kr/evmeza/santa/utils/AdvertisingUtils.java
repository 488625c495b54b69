package kr.evmeza.santa.utils;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import kr.evmeza.santa.common.ClientMetadata;
import kr.evmeza.santa.log.MLog;

public class AdvertisingUtils {

    /**
     * Reads the advertising id on a background thread and stores it in ClientMetadata. Without
     * Play services the failure is only logged.
     */
    public static void fetch(Context context) {
        final Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
                    ClientMetadata.getInstance(appContext)
                            .setAdvertisingInfo(info.getId(), info.isLimitAdTrackingEnabled());
                } catch (Throwable t) {
                    MLog.d("Failed to fetch the advertising id: " + t);
                }
            }
        }, "santa-advertising-id").start();
    }
}
