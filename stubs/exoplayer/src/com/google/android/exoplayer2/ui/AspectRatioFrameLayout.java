package com.google.android.exoplayer2.ui;
// Stand-in for ExoPlayer written for running this SDK here; not the SDK's own code.

public final class AspectRatioFrameLayout {
    public static final int RESIZE_MODE_FIT = 0;

    private AspectRatioFrameLayout() {
    }
}
