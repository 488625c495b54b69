/*
 * Video helpers: a classpath check for ExoPlayer and a sound on/off flag stored in the private
 * santa_video preferences. setVideoSound writes asynchronously with apply, and isVideoSound reads
 * the flag back.
 */
package kr.evmeza.santa.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class VideoUtils {
    private static final String PREFS_NAME = "santa_video";
    private static final String KEY_VIDEO_SOUND = "video_sound";

    public static boolean isExoPlayerEnable() {
        try {
            // Only the class's presence is tested, so a missing ExoPlayer dependency makes this
            // false.
            Class.forName("com.google.android.exoplayer2.SimpleExoPlayer");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static void setVideoSound(Context context, boolean soundOn) {
        getPreferences(context).edit().putBoolean(KEY_VIDEO_SOUND, soundOn).apply();
    }

    /**
     * Videos start muted until the user turns the sound on.
     */
    public static boolean isVideoSound(Context context) {
        return getPreferences(context).getBoolean(KEY_VIDEO_SOUND, false);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
