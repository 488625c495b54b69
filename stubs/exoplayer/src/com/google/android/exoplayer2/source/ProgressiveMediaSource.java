/*
 * Opens the item's URI through the data source factory and walks MP4 boxes to the mvhd box inside
 * moov, returning that duration in milliseconds. Any other container, or an MP4 without that box,
 * ends in an IOException. ExoPlayer's ProgressiveMediaSource is instead prepared by the player and
 * chooses among extractors for many formats, such as MP3 and WebM.
 */
package com.google.android.exoplayer2.source;
// Stand-in for ExoPlayer written for running this SDK here; not the SDK's own code.

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

/** An MP4 file read from start to the moov/mvhd box to learn its duration. */
public class ProgressiveMediaSource implements MediaSource {
    private static final int MOOV = 0x6d6f6f76; // "moov"
    private static final int MVHD = 0x6d766864; // "mvhd"

    private final DataSource.Factory dataSourceFactory;
    private final MediaItem mediaItem;

    private ProgressiveMediaSource(DataSource.Factory dataSourceFactory, MediaItem mediaItem) {
        this.dataSourceFactory = dataSourceFactory;
        this.mediaItem = mediaItem;
    }

    public static class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ProgressiveMediaSource createMediaSource(MediaItem mediaItem) {
            return new ProgressiveMediaSource(dataSourceFactory, mediaItem);
        }
    }

    @Override
    public long readDurationMs() throws IOException {
        try (InputStream in = dataSourceFactory.createDataSource().open(mediaItem.uri)) {
            return parseDurationMs(new DataInputStream(new BufferedInputStream(in)));
        }
    }

    // Walks the top-level boxes to moov, then moov's children to mvhd.
    private static long parseDurationMs(DataInputStream in) throws IOException {
        long offset = 0;
        long end = Long.MAX_VALUE; // end of the box list being walked (moov's end once inside it)
        boolean inMoov = false;
        while (offset < end) {
            checkInterrupted();
            long size = in.readInt() & 0xFFFFFFFFL;
            int type = in.readInt();
            long header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - offset; // box runs to the end of its parent
            }
            if (size < header) {
                throw new IOException("Bad MP4 box size " + size);
            }
            if (!inMoov && type == MOOV) {
                inMoov = true;
                end = offset + size;
                offset += header;
            } else if (inMoov && type == MVHD) {
                return readMvhd(in);
            } else {
                skipFully(in, size - header);
                offset += size;
            }
        }
        throw new IOException("No mvhd box in moov");
    }

    private static long readMvhd(DataInputStream in) throws IOException {
        int version = in.readInt() >>> 24; // version byte, then 3 flag bytes
        long timescale;
        long duration;
        if (version == 1) {
            in.readLong(); // creation time
            in.readLong(); // modification time
            timescale = in.readInt() & 0xFFFFFFFFL;
            duration = in.readLong();
        } else {
            in.readInt();
            in.readInt();
            timescale = in.readInt() & 0xFFFFFFFFL;
            duration = in.readInt() & 0xFFFFFFFFL;
        }
        if (timescale == 0) {
            throw new IOException("mvhd timescale is 0");
        }
        // Split so that duration * 1000 cannot overflow.
        return duration / timescale * 1000 + duration % timescale * 1000 / timescale;
    }

    private static void skipFully(InputStream in, long count) throws IOException {
        while (count > 0) {
            checkInterrupted();
            long skipped = in.skip(count);
            if (skipped <= 0) {
                if (in.read() < 0) {
                    throw new EOFException();
                }
                skipped = 1;
            }
            count -= skipped;
        }
    }

    private static void checkInterrupted() throws InterruptedIOException {
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedIOException("Loading canceled");
        }
    }
}
