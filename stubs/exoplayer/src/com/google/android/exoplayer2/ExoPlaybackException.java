package com.google.android.exoplayer2;
// Stand-in for ExoPlayer written for running this SDK here; not the SDK's own code.

public class ExoPlaybackException extends Exception {
    public ExoPlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
