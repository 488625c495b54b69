/*
 * Opens only bare paths, file URIs and http(s) URLs, and ignores the context. ExoPlayer's
 * DefaultDataSourceFactory uses the context so that asset, content and raw resource URIs also
 * open, where this stub throws.
 */
package com.google.android.exoplayer2.upstream;
// Stand-in for ExoPlayer written for running this SDK here; not the SDK's own code.

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Opens plain file paths, file:// URIs and http(s) URLs. */
public class DefaultDataSourceFactory implements DataSource.Factory {
    private static final int TIMEOUT_MS = 8000;
    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            @Override
            public InputStream open(Uri uri) throws IOException {
                String scheme = uri.getScheme();
                if (scheme == null) {
                    return new FileInputStream(uri.toString());
                }
                if (scheme.equals("file")) {
                    return new FileInputStream(uri.getPath());
                }
                if (scheme.equals("http") || scheme.equals("https")) {
                    HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    if (userAgent != null) {
                        connection.setRequestProperty("User-Agent", userAgent);
                    }
                    int code = connection.getResponseCode();
                    if (code / 100 != 2) {
                        connection.disconnect();
                        throw new IOException("HTTP " + code + " for " + uri);
                    }
                    return connection.getInputStream();
                }
                throw new IOException("Unsupported uri: " + uri);
            }
        };
    }
}
