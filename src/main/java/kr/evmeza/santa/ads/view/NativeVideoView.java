/*
 * Plays a VAST video ad in an ExoPlayer PlayerView with a sound toggle on top, and starts or
 * pauses it depending on whether at least 70% of the player is on screen. setVastConfig stores the
 * config and runs initPlayer, which resets per-ad state and prepares the media without playing. It
 * then either starts at once or waits for the next global layout to call onResume. A scroll
 * listener acts only when visibility changes, calling onResume or onPause, while a repeating
 * main-thread runnable sends tracking URLs that fall due during playback. The fields
 * seekerPositionOnPause, isVideoFinishedPlaying and videoError, shared by these paths, decide
 * between start and resume tracking and whether pause and complete are reported.
 */
package kr.evmeza.santa.ads.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import tracking.TrackingRequest;
import vast.VastTrackingEvent;

import config.VastVideoConfig;

import event.TrackingEvent;

import widget.VastSoundWidget;

import java.util.ArrayList;
import java.util.List;

import kr.evmeza.santa.common.RepeatingHandlerRunnable;
import kr.evmeza.santa.log.MLog;
import kr.evmeza.santa.network.api.NetworkUtils;
import kr.evmeza.santa.network.service.TrackingService;
import kr.evmeza.santa.utils.Utils;
import kr.evmeza.santa.utils.VideoUtils;

public class NativeVideoView extends RelativeLayout {

    private String TAG = "NativeVideoView";
    /**
     * Period in milliseconds between progressDoWork runs while playing.
     */
    private static final long VIDEO_PROGRESS_TIMER_CHECKER_DELAY = 50;
    private static final long VIDEO_COUNTDOWN_UPDATE_INTERVAL = 250;
    /**
     * Sentinel meaning no pause since the current config was set; start uses it to report a start
     * instead of a resume.
     */
    public static final int SEEKER_POSITION_NOT_INITIALIZED = -1;


    /**
     * Drawn above the player; its state is saved through VideoUtils.setVideoSound, and onPrepare
     * reads that back as the initial volume.
     */
    @NonNull
    public
    VastSoundWidget vastVideoSoundWidget;

    /**
     * Built on the first initPlayer and reused for later configs; null before any config and after
     * onDestroy.
     */
    private SimpleExoPlayer player;
    private MediaSource mediaSource;

    private PlayerView playerView;

    /**
     * Last playback state handled by the listener; reset to 0, which is none of the Player state
     * constants, so a new config's first state is never skipped.
     */
    private int prePlaybackState;

    @NonNull
    private RepeatingHandlerRunnable progressCheckerRunnable;

    public VastVideoConfig vastVideoConfig;

    /**
     * Media length in milliseconds, set on READY; progressDoWork does nothing while it is 0 or
     * less.
     */
    public int duration;

    /**
     * Position in milliseconds at the last pause; -1 after a new config, and 0 after onResume
     * rewinds a finished video.
     */
    public int seekerPositionOnPause;

    /**
     * Set on a player error; blocks completion tracking for the current config.
     */
    public boolean videoError;

    public boolean isVideoFinishedPlaying;

    /**
     * Reused buffer filled by getGlobalVisibleRect on every visibility check.
     */
    public Rect clipRect = new Rect();
    public final int minPercentageViewed = 70;
    /**
     * Kept in a field so onDestroy removes the same instance it registered.
     */
    public ViewTreeObserver.OnScrollChangedListener onScrollChangedListener;

    public NativeVideoView(final Context context) {
        this(context, null);
    }

    public NativeVideoView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NativeVideoView(final Context context,
                           final AttributeSet attrs,
                           final int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // Without ExoPlayer the constructor throws a ClassNotFoundException, even though no
        // checked exception is declared.
        if (!VideoUtils.isExoPlayerEnable()) {
            // Checked exception thrown without being declared
            throw sneakyThrow(new ClassNotFoundException("Setting Error(Not Found ExoPlayer)"));
        }

        setBackgroundColor(Color.BLACK);
        playerView = new PlayerView(getContext());
        // Needs an id because it is created in code and not inflated.
        playerView.setId((int) Utils.generateUniqueId());
        playerView.setUseController(false);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);

        // Full width and wrapped height, centered; RESIZE_MODE_FIT letterboxes the video on the
        // black background.
        LayoutParams videoLayout = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );
        videoLayout.addRule(CENTER_IN_PARENT);
        // Index 0 keeps the player beneath the sound widget added later.
        addView(playerView, 0, videoLayout);

        vastVideoSoundWidget = new VastSoundWidget(getContext());
        vastVideoSoundWidget.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                vastVideoSoundWidget.toggleSound();
                // Volume is either 1 or 0, so sound off means muted; the null check covers clicks
                // before any config is set.
                if (player != null) player.setVolume(vastVideoSoundWidget.isSoundOn() ? 1 : 0);
                VideoUtils.setVideoSound(getContext(), vastVideoSoundWidget.isSoundOn());
            }
        });
        addView(vastVideoSoundWidget);

        // The main-looper Handler runs progressDoWork on the UI thread, the same thread that
        // drives the player.
        progressCheckerRunnable = new RepeatingHandlerRunnable(new Handler(Looper.getMainLooper())) {
            @Override
            public void doWork() {
                progressDoWork();
            }
        };

        onScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            // Last known visibility, so only changes act; it starts false, so the first scroll
            // with the view visible can resume playback.
            public boolean isVisibleRect = false;
            @Override
            public void onScrollChanged() {
                if (player == null) return;
                if (isVisibleRect()) {
                    if (!isVisibleRect) {
                        isVisibleRect = true;
                        // Also resumes a finished video, which onResume rewinds to 0 and plays
                        // again.
                        if (!player.getPlayWhenReady() || isVideoFinishedPlaying) {
                            onResume();
                        }
                    }
                } else {
                    if (isVisibleRect) {
                        isVisibleRect = false;
                        // Pauses only when playback is requested, which avoids sending a pause
                        // event for an already paused video.
                        if (player.getPlayWhenReady()) {
                            onPause();
                        }
                    }
                }
            }
        };
        getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener);
    }

    /**
     * Resets per-ad state before each new config. The player and its listener are created once
     * and then reused.
     */
    private void initPlayer() {
        // Stops the old progress checker so it cannot track events for the previous config.
        stopRunnables();
        prePlaybackState = 0;
        seekerPositionOnPause = SEEKER_POSITION_NOT_INITIALIZED;
        isVideoFinishedPlaying = false;
        videoError = false;

        // The listener is attached only once, when the player is created.
        if (player == null) {
            player = new SimpleExoPlayer.Builder(getContext()).build();
            playerView.setPlayer(player);
            player.addListener(new Player.EventListener() {
                @Override
                public void onPlaybackStateChanged(int playbackState) {
                    Player.EventListener.super.onPlaybackStateChanged(playbackState);
                    // A state equal to the last one is ignored, so onPrepare and onComplete run
                    // once per entry into READY or ENDED.
                    if (prePlaybackState == playbackState) return;
                    prePlaybackState = playbackState;
                    MLog.e(TAG, "onPlayerStateChanged => playbackState : " + playbackState);
                    if (playbackState == Player.STATE_READY) {
                        // getDuration is a long in milliseconds and is narrowed to int here.
                        onPrepare((int) player.getDuration());
                    } else if (playbackState == Player.STATE_ENDED) {
                        onComplete();
                    }
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    MLog.e(TAG, " onPlayerError : " + error.toString());
                    stopRunnables();
                    videoError = true;
                    // Reports the error at the current playback position; from then on videoError
                    // blocks completion tracking.
                    vastVideoConfig.trackEvent(getContext(), VastTrackingEvent.GENERAL_LINEAR_AD_ERROR, getCurrentPosition());
                }

            });
        }

        // The user agent is sent with HTTP requests for the progressive media.
        String userAgent = NetworkUtils.getUserAgent(getContext());
        Uri uri = Uri.parse(vastVideoConfig.getVideoUrl());
        mediaSource = new ProgressiveMediaSource.Factory(
                new DefaultDataSourceFactory(getContext(), userAgent))
                .createMediaSource(MediaItem.fromUri(uri));

        if (mediaSource == null) {
            return;
        }
        // Replaces any media item from the previous config.
        player.setMediaSource(mediaSource);
        // Prepare Loading
        player.prepare();
        // Loads the media but keeps it paused until start sets playWhenReady.
        player.setPlayWhenReady(false);
    }

    private void onPrepare(int duration) {
        MLog.e(TAG, "onPrepare");
        this.duration = duration;
        player.setVolume(VideoUtils.isVideoSound(getContext()) ? 1 : 0);
    }

    private void onComplete() {
        MLog.e(TAG, "onComplete");
        stopRunnables();
        isVideoFinishedPlaying = true;
        // Completion is tracked only without an error and only when getCompleteCount returns 0.
        if (!videoError && vastVideoConfig.getCompleteCount() == 0) {
            vastVideoConfig.trackComplete(getContext(), getCurrentPosition());
        }
    }

    private int getCurrentPosition() {
        return (int) player.getCurrentPosition();
    }

    /**
     * True if view is at least 70% visible.
     */
    public boolean isVisibleRect() {
        // False when the player is hidden or the root view has no parent, i.e. the view is not in
        // a window.
        if (playerView.getVisibility() != View.VISIBLE
                || getRootView().getParent() == null) {
            return false;
        }

        // getGlobalVisibleRect returns false when the view is fully clipped.
        if (!playerView.getGlobalVisibleRect(clipRect)) {
            MLog.e("playerView.getGlobalVisibleRect is null");
            return false;
        }

        // Long products avoid int overflow for large views.
        long visibleViewArea = (long) clipRect.height() * clipRect.width();
        long totalViewArea = (long) playerView.getHeight() * playerView.getWidth();
        if (totalViewArea <= 0) {
            MLog.e("totalViewArea <= 0");
            return false;
        }

        // Integer form of visible/total >= 70%: a 1080x600 view with 1080x420 showing gives
        // 100*453600 = 45360000 and 70*648000 = 45360000, which is exactly the threshold, so true.
        boolean result = (100 * visibleViewArea >= minPercentageViewed * totalViewArea);
        MLog.e("isVisibleRect result " + result);
        return result;
    }

    /**
     * Once called, the NativeVideoView will attempt to fetch and display the video.
     *
     * @param vastVideoConfig The vast video configuration to be played by the video player.
     */
    public void setVastConfig(final VastVideoConfig vastVideoConfig) {
        // A null config is ignored, but a config without a video URL throws.
        if (vastVideoConfig == null) return;
        MLog.e(TAG, "setVastConfig");
        if (vastVideoConfig.getVideoUrl() == null) {
            throw new IllegalStateException("VastVideoConfig does not have a video disk path");
        }
        this.vastVideoConfig = vastVideoConfig;
        initPlayer();

        if (isVisibleRect()) {
            start();
        } else {
            // Waits for the next layout; onResume checks visibility again, and the listener
            // removes itself after its first call whether or not playback started.
            playerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    onResume();
                    playerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    public void start() {
        MLog.e(TAG, "start");
        startRunnables();
        // Seeks only to a positive saved position; -1 (never paused) and 0 (rewound) skip the
        // seek.
        if (seekerPositionOnPause > 0) {
            player.seekTo(seekerPositionOnPause);
        }

        // A finished video is not restarted here; onResume resets the finished flag first.
        if (!isVideoFinishedPlaying) {
            playerView.onResume();
            playerView.requestFocus();
            player.setPlayWhenReady(true);
        }
        // After a pause or a rewind, start reports a resume at the saved position, e.g. a replay
        // after completion reports a resume at 0.
        if (seekerPositionOnPause == SEEKER_POSITION_NOT_INITIALIZED) {
            vastVideoConfig.trackStart(getContext(), 0);
        } else {
            vastVideoConfig.trackResume(getContext(), seekerPositionOnPause);
        }
    }

    public void onResume() {
        MLog.e(TAG, "onResume");
        // Invisible views never start, whether called from the scroll listener or from the layout
        // callback.
        if (!isVisibleRect()) return;
        // Replay path: rewinds a finished video to 0 so start plays it again from the beginning.
        if (isVideoFinishedPlaying) {
            seekerPositionOnPause = 0;
            player.seekTo(0);
            isVideoFinishedPlaying = false;
        }
        start();
    }

    public void onPause() {
        MLog.e(TAG, "onPause");
        // Nothing plays before a config is set or after onDestroy.
        if (player == null) return;
        stopRunnables();
        // Saves the position before pausing so start can seek back to it.
        seekerPositionOnPause = getCurrentPosition();
        playerView.onPause();
        player.setPlayWhenReady(false);
        // No pause event once the video has finished.
        if (!isVideoFinishedPlaying) {
            vastVideoConfig.trackPause(getContext(), seekerPositionOnPause);
        }
    }

    public void onDestroy() {
        MLog.e(TAG, "onDestroy");
        stopRunnables();
        // Detaches the view before the player is released.
        playerView.setPlayer(null);
        if (player != null) player.release();
        player = null;

        mediaSource = null;

        getViewTreeObserver().removeOnScrollChangedListener(onScrollChangedListener);
    }

    public void startRunnables() {
        // Begins calling progressDoWork every 50 ms on the main thread.
        progressCheckerRunnable.startRepeating(VIDEO_PROGRESS_TIMER_CHECKER_DELAY);
    }

    public void stopRunnables() {
        progressCheckerRunnable.stop();
    }


    @Override
    @Nullable
    public Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        int newOrientation = getContext().getResources().getConfiguration().orientation;
    }

    public void progressDoWork() {  // tracker checker
        int currentPosition = getCurrentPosition();
        // Skips tracking until READY has set the duration.
        if (duration > 0) {
            List<TrackingEvent> trackingEvents = vastVideoConfig
                    .getTrackingEvents(currentPosition, duration);
            if (!trackingEvents.isEmpty()) {
                List<String> urlList = new ArrayList<>();
                // Every returned event is marked tracked, but only TRACKING_URL events add a URL
                // to the request.
                for (TrackingEvent trackingEvent : trackingEvents) {
                    if (trackingEvent.type == TrackingEvent.TrackingType.TRACKING_URL) {
                        urlList.add(trackingEvent.url);
                    }
                    trackingEvent.tracked = true;
                }
                // All due URLs go out in one request, tagged with the publisher id and the current
                // position.
                TrackingService.execute(this.getContext(),
                        new TrackingRequest(urlList)
                                .withPublisherId(vastVideoConfig.publisherId)
                                .withPosition(currentPosition)
                                .build()
                );
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Because of erasure, the unchecked cast to T does nothing at runtime, so any Throwable
     * escapes without a throws clause; the RuntimeException return type lets callers write throw
     * sneakyThrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
