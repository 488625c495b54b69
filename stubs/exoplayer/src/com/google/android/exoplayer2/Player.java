package com.google.android.exoplayer2;
// Stand-in for ExoPlayer written for running this SDK here; not the SDK's own code.

public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    interface EventListener {
        default void onPlaybackStateChanged(int playbackState) {
        }

        default void onPlayerError(ExoPlaybackException error) {
        }
    }
}
