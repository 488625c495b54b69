/*
 * Packs a VAST config, a broadcast identifier and the creative orientation into an intent for
 * MotiviVideoActivity. It starts the activity through IntentUtils.startActivity, which adds a
 * new-task flag when the context is not an activity. A null config, or no activity to start,
 * returns false.
 */
package vast;

import android.content.Context;
import android.content.Intent;

import config.VastVideoConfig;

import kr.evmeza.santa.ads.MotiviVideoActivity;
import kr.evmeza.santa.common.CreativeOrientation;
import kr.evmeza.santa.utils.IntentUtils;

/**
 * Starts the full-screen video activity for a prepared VAST config.
 */
public class VastActivityLauncher {

    public static final String EXTRA_VAST_CONFIG = "vast_video_config";
    public static final String EXTRA_ORIENTATION = "orientation";

    public static boolean launch(Context context, VastVideoConfig config, long broadcastIdentifier,
                                 CreativeOrientation orientation) {
        if (config == null) {
            return false;
        }
        Intent intent = new Intent(context, MotiviVideoActivity.class);
        intent.putExtra(EXTRA_VAST_CONFIG, config);
        // Unlike the other two extras, this key is a plain literal.
        intent.putExtra("Identifier", broadcastIdentifier);
        intent.putExtra(EXTRA_ORIENTATION, orientation);
        return IntentUtils.startActivity(context, intent);
    }
}
