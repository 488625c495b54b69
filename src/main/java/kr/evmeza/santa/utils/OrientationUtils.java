/*
 * Maps a CreativeOrientation onto Activity.setRequestedOrientation as fixed portrait or landscape;
 * a null orientation, like UNDEFINED, falls through both checks and keeps the activity's current
 * request.
 */
package kr.evmeza.santa.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import kr.evmeza.santa.common.CreativeOrientation;

public class OrientationUtils {
    /**
     * Locks the activity to the creative's orientation; UNDEFINED leaves it unchanged.
     */
    public static void lockOrientation(Activity activity, CreativeOrientation orientation) {
        if (orientation == CreativeOrientation.PORTRAIT) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientation == CreativeOrientation.LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
}
