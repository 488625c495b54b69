/*
 * Follows ExoPlayer's state machine closely enough for the SDK: a load id drops results of
 * superseded prepares, and the end of playback is a delayed main-looper task rescheduled on every
 * state change.
 */
package com.google.android.exoplayer2;
// Stand-in for ExoPlayer written for running this SDK here; not the SDK's own code.

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Renders nothing but keeps real playback state: prepare() reads the media duration on a background
 * thread, and the position advances with main-looper time while playing. Use it on the main thread.
 */
public class SimpleExoPlayer implements Player {
    private static final long TIME_UNSET = -9223372036854775807L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new ArrayList<>();
    private final Runnable endTask = new Runnable() {
        @Override
        public void run() {
            positionMs = durationMs;
            playWhenReady = false;
            moveTo(STATE_ENDED);
        }
    };

    private MediaSource mediaSource;
    private Thread loader;
    private int loadId; // bumped to drop results of a canceled load
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = TIME_UNSET;
    private long positionMs; // position at positionTime
    private long positionTime = SystemClock.uptimeMillis();
    private float volume = 1f;

    public static class Builder {
        /**
         * The context is ignored here; the library's Builder uses it to build renderers.
         */
        public Builder(Context context) {
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer();
        }
    }

    public void setMediaSource(MediaSource mediaSource) {
        cancelLoad();
        this.mediaSource = mediaSource;
        durationMs = TIME_UNSET;
        positionMs = 0;
        positionTime = SystemClock.uptimeMillis();
        moveTo(STATE_IDLE);
    }

    public void prepare() {
        cancelLoad();
        final int id = loadId;
        final MediaSource source = mediaSource;
        moveTo(STATE_BUFFERING);
        loader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final long duration = source.readDurationMs();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onLoaded(id, duration);
                        }
                    });
                } catch (final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onLoadError(id, e);
                        }
                    });
                }
            }
        }, "SimpleExoPlayer-loader");
        loader.start();
    }

    private void onLoaded(int id, long duration) {
        if (id != loadId) return;
        loader = null;
        syncPosition();
        durationMs = duration;
        positionMs = Math.min(positionMs, duration);
        moveTo(STATE_READY);
    }

    private void onLoadError(int id, IOException e) {
        if (id != loadId) return;
        loader = null;
        ExoPlaybackException error = new ExoPlaybackException("Cannot load media: " + e.getMessage(), e);
        for (Player.EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerError(error);
        }
        moveTo(STATE_IDLE);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        syncPosition();
        this.playWhenReady = playWhenReady;
        moveTo(state);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public long getDuration() {
        return durationMs;
    }

    public long getCurrentPosition() {
        long position = positionMs;
        if (isAdvancing()) {
            position += SystemClock.uptimeMillis() - positionTime;
        }
        return durationMs == TIME_UNSET ? position : Math.min(position, durationMs);
    }

    /** Seeking an ended media makes it ready again, so it can be replayed. */
    public void seekTo(long positionMs) {
        syncPosition();
        this.positionMs = Math.max(0, positionMs);
        // The library passes through buffering before ready on such a seek, while this stub goes
        // straight to ready.
        moveTo(state == STATE_ENDED ? STATE_READY : state);
    }

    public void setVolume(float volume) {
        // The volume is only stored, as nothing is played; the library applies it to audio output.
        this.volume = volume;
    }

    public void release() {
        cancelLoad();
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        state = STATE_IDLE;
        playWhenReady = false;
    }

    private boolean isAdvancing() {
        return playWhenReady && state == STATE_READY;
    }

    // Fixes the position reached so far before playWhenReady, state or position change.
    private void syncPosition() {
        positionMs = getCurrentPosition();
        positionTime = SystemClock.uptimeMillis();
    }

    // Sets the state, reschedules the end and tells listeners if the state changed.
    private void moveTo(int newState) {
        boolean changed = state != newState;
        state = newState;
        handler.removeCallbacks(endTask);
        if (isAdvancing()) {
            handler.postDelayed(endTask, Math.max(0, durationMs - positionMs));
        }
        if (changed) {
            for (Player.EventListener listener : new ArrayList<>(listeners)) {
                listener.onPlaybackStateChanged(newState);
            }
        }
    }

    private void cancelLoad() {
        loadId++;
        if (loader != null) {
            loader.interrupt();
            loader = null;
        }
    }
}
