package kr.evmeza.santa.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import kr.evmeza.santa.ads.MotiviBrowser;
import kr.evmeza.santa.log.MLog;

public class IntentUtils {

    /**
     * Opens http(s) links in the SDK browser and other schemes in the app that handles them.
     * Returns true when a screen was started.
     */
    public static boolean clickLink(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        Intent intent;
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            intent = new Intent(context, MotiviBrowser.class);
            intent.putExtra(MotiviBrowser.URL_KEY, url);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, uri);
            if (context.getPackageManager().resolveActivity(intent, 0) == null) {
                MLog.d("No activity can open " + url);
                return false;
            }
        }
        return startActivity(context, intent);
    }

    /**
     * Starts the screen, in a new task when the context is not an Activity; false when none is found.
     */
    public static boolean startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            MLog.d("No activity can open " + intent);
            return false;
        }
    }
}
