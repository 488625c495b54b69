/*
 * VAST video player built on ExoPlayer. The constructor adds a controller-less, fit-resized
 * PlayerView as the first child, and createVideoView builds the SimpleExoPlayer on first use,
 * gives it a progressive source from the config's video disk path and starts playback. The
 * listener reports readiness (with duration) and the end through onPrepare and onComplete, and
 * errors through the error path plus a linear ad error event. onPause stores the position in
 * seekerPositionOnPause, onResume seeks back and tracks start or resume, and onDestroy releases
 * the player. getDuration and getCurrentPosition read the player directly, so they need
 * createVideoView to have run and onDestroy not yet.
 */
package kr.evmeza.santa.ads.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import vast.VastTrackingEvent;

import kr.evmeza.santa.network.api.NetworkUtils;
import kr.evmeza.santa.utils.Utils;

public class ExoVastPlayerView extends BaseVastPlayerView {

    private SimpleExoPlayer player;
    private PlayerView playerView;
    private MediaSource mediaSource;

    public ExoVastPlayerView(@NonNull Context context) {
        this(context, null);
    }

    public ExoVastPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExoVastPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        playerView = new PlayerView(getContext());
        // Utils.generateUniqueId returns a long, which is narrowed to int here.
        playerView.setId((int) Utils.generateUniqueId());

        playerView.setUseController(false);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        // Index 0 makes the player view the first child, so siblings added later draw over it.
        this.addView(playerView, 0, params);
        playerView.requestFocus();
    }

    @Override
    public View createVideoView(@NonNull final Context context, int visibility) {
        // Without a disk path there is nothing to play, so this throws instead of returning null.
        if (vastVideoConfig.getVideoDiskPath() == null) {
            throw new IllegalStateException("VastVideoConfig does not have a video disk path");
        }
        // The player and its listener are created once and reused by later calls until onDestroy
        // releases them.
        if (player == null) {
            player = new SimpleExoPlayer.Builder(context).build();
            playerView.setPlayer(player);
            player.addListener(new Player.EventListener() {
                @Override
                public void onPlaybackStateChanged(int playbackState) {
                    Player.EventListener.super.onPlaybackStateChanged(playbackState);
                    if (playbackState == Player.STATE_READY) {
                        // STATE_READY can be reached again, for example after buffering or a seek,
                        // so onPrepare may run more than once; the millisecond duration is
                        // narrowed from long to int.
                        onPrepare((int) player.getDuration());
                    } else if (playbackState == Player.STATE_ENDED) {
                        onComplete();
                    }
                }

                // videoError(false) is called before the flag is set, so that call still sees
                // videoError as it was before this failure.
                public void onPlayerError(ExoPlaybackException error) {
                    stopRunnables();
                    makeVideoInteractable();
                    videoError(false);
                    videoError = true;

                    vastVideoConfig.trackEvent(ExoVastPlayerView.this.getContext(),
                            VastTrackingEvent.GENERAL_LINEAR_AD_ERROR, getCurrentPosition());
                }
            });
        }

        String userAgent = NetworkUtils.getUserAgent(getContext());
        Uri uri = Uri.parse(vastVideoConfig.getVideoDiskPath());
        // A new source is built on every call; it reads the file through a data source factory
        // that carries the app's user agent.
        mediaSource = new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(getContext(), userAgent))
                .createMediaSource(MediaItem.fromUri(uri));
        if (mediaSource == null)
            return null;

        player.setMediaSource(mediaSource);
        player.prepare();
        // Playback starts as soon as preparation reaches STATE_READY.
        player.setPlayWhenReady(true);

        // Touches on the video go to the base class's clickThroughListener.
        playerView.setOnTouchListener(clickThroughListener);
        playerView.setVisibility(visibility);
        return playerView;
    }

    @Override
    public View getPlayerView() {
        return playerView;
    }

    @Override
    public void onResume() {
        startRunnables();
        // Only a positive saved position seeks. A value of -1 is treated below as not yet paused,
        // so start is tracked at 0; any other value, including 0, is tracked as a resume at that
        // position.
        if (seekerPositionOnPause > 0) {
            player.seekTo(seekerPositionOnPause);
        }
        // Once the video has finished, the PlayerView is left paused.
        if (!isVideoFinishedPlaying) {
            playerView.onResume();
        }

        if (seekerPositionOnPause == -1) {
            vastVideoConfig.trackStart(getContext(), 0);
        } else {
            vastVideoConfig.trackResume(getContext(), seekerPositionOnPause);
        }
    }

    @Override
    public void onPause() {
        stopRunnables();
        // Saved before the view pauses so onResume can seek back. It also stops being -1, so the
        // next onResume tracks a resume, not a start.
        seekerPositionOnPause = getCurrentPosition();
        playerView.onPause();
        // No pause is tracked after the video finished or while the view is closing.
        if (!isVideoFinishedPlaying && !isClosing) {
            vastVideoConfig.trackPause(getContext(), seekerPositionOnPause);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view is detached before release, so it never holds a released player.
        playerView.setPlayer(null);
        // Null means createVideoView never ran or onDestroy already ran; the method then returns
        // early.
        if (player == null) {
            return;
        }
        player.release();
        player = null;
        mediaSource = null;
    }

    @Override
    public int getDuration() {
        return (int) player.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return (int) player.getCurrentPosition();
    }
}
