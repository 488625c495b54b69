package com.google.android.exoplayer2;
// Stand-in for ExoPlayer written for running this SDK here; not the SDK's own code.

import android.net.Uri;

public final class MediaItem {
    public final Uri uri;

    private MediaItem(Uri uri) {
        this.uri = uri;
    }

    public static MediaItem fromUri(Uri uri) {
        return new MediaItem(uri);
    }
}
