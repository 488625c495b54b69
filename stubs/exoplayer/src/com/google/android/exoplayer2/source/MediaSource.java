package com.google.android.exoplayer2.source;
// Stand-in for ExoPlayer written for running this SDK here; not the SDK's own code.

import java.io.IOException;

public interface MediaSource {
    /** Reads the media header and returns the duration in ms. Blocks, so call it off the main thread. */
    long readDurationMs() throws IOException;
}
