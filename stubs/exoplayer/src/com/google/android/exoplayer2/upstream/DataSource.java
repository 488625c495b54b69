package com.google.android.exoplayer2.upstream;
// Stand-in for ExoPlayer written for running this SDK here; not the SDK's own code.

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public interface DataSource {
    InputStream open(Uri uri) throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}
