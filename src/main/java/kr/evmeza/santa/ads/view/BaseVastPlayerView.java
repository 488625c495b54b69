/*
 * Shared base for VAST players: it keeps the config, tracks impression, clicks, completion and
 * progress, and sends show, click, dismiss and fail broadcasts tagged with an identifier.
 * setVastConfig must come before onCreate, which creates the subclass's video view, tracks the
 * impression, broadcasts show and calls onResume. onPrepare records the duration, and onComplete
 * and videoError record the end or failure. startRunnables and stopRunnables drive a 50 ms
 * main-looper check that fires due progress trackers once a duration is known.
 * makeVideoInteractable passes the end on to the listener, which MotiviVideoActivity uses to show
 * its close button.
 */
package kr.evmeza.santa.ads.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import config.VastVideoConfig;
import event.TrackingEvent;
import tracking.TrackingRequest;

import kr.evmeza.santa.common.RepeatingHandlerRunnable;
import kr.evmeza.santa.log.MLog;
import kr.evmeza.santa.network.service.TrackingService;

/**
 * Base of the VAST video players: tracking, progress events and the interstitial broadcasts.
 * Subclasses own the actual player.
 */
public abstract class BaseVastPlayerView extends RelativeLayout {

    /**
     * Receivers must register for these exact action strings.
     */
    public static final String ACTION_SHOW = "kr.evmeza.snata.interstitial.show";
    public static final String ACTION_CLICK = "kr.evmeza.snata.interstitial.click";
    public static final String ACTION_DISMISS = "kr.evmeza.snata.interstitial.dismiss";
    public static final String ACTION_FAIL = "kr.evmeza.snata.interstitial.fail";
    private static final long VIDEO_PROGRESS_TIMER_CHECKER_DELAY = 50;

    /**
     * Told when the video ended or failed, so a full-screen host can offer its close control.
     */
    public interface OnInteractableListener {
        void onVideoInteractable();
    }

    public VastVideoConfig vastVideoConfig;
    public int seekerPositionOnPause = -1;
    public boolean isVideoFinishedPlaying;
    /**
     * Set by onDestroy and by the host's close before it finishes.
     */
    public boolean isClosing;
    public boolean videoError;
    public OnInteractableListener onInteractableListener;

    private long broadcastIdentifier = -1L;
    private int duration;
    private final RepeatingHandlerRunnable progressCheckerRunnable;

    /**
     * Every touch is consumed; only ACTION_UP counts as a click, which fires click trackers, opens
     * the click-through URL and broadcasts click.
     */
    public View.OnTouchListener clickThroughListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                vastVideoConfig.handleClick(getContext());
                broadcast(ACTION_CLICK);
            }
            return true;
        }
    };

    public BaseVastPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs on the main looper, so position reads happen on the UI thread.
        progressCheckerRunnable = new RepeatingHandlerRunnable(new Handler(Looper.getMainLooper())) {
            @Override
            public void doWork() {
                progressDoWork();
            }
        };
    }

    public abstract View createVideoView(Context context, int visibility);

    public abstract View getPlayerView();

    public abstract int getDuration();

    public abstract int getCurrentPosition();

    public abstract void onResume();

    public abstract void onPause();

    /**
     * requestedOrientation -1 keeps the current orientation; broadcastIdentifier -1 sends no
     * broadcasts.
     */
    public void setVastConfig(VastVideoConfig config, int requestedOrientation, long broadcastIdentifier) {
        this.vastVideoConfig = config;
        this.broadcastIdentifier = broadcastIdentifier;
        // requestedOrientation is applied only when the view's context is an Activity.
        if (requestedOrientation != -1 && getContext() instanceof Activity) {
            ((Activity) getContext()).setRequestedOrientation(requestedOrientation);
        }
    }

    public void onCreate() {
        // Without a config nothing is created, tracked or broadcast.
        if (vastVideoConfig == null) {
            return;
        }
        // The subclass has already added its player view, so the returned view is not added here.
        createVideoView(getContext(), View.VISIBLE);
        vastVideoConfig.trackImpression(getContext());
        broadcast(ACTION_SHOW);
        // Starts playback; the first resume tracks start.
        onResume();
    }

    /**
     * duration stays 0 until this runs, and progressDoWork returns early while it is 0 or less.
     */
    public void onPrepare(int duration) {
        this.duration = duration;
    }

    public void onComplete() {
        stopRunnables();
        isVideoFinishedPlaying = true;
        // Complete is tracked only when no error was recorded and none was counted before; the
        // listener is told either way.
        if (!videoError && vastVideoConfig.getCompleteCount() == 0) {
            vastVideoConfig.trackComplete(getContext(), getCurrentPosition());
        }
        makeVideoInteractable();
    }

    public void videoError(boolean shouldFinish) {
        videoError = true;
        broadcast(ACTION_FAIL);
        // Fail is broadcast in every case; the activity finishes only when asked and when the
        // context is an Activity. No interactable call is made here.
        if (shouldFinish && getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }

    public void makeVideoInteractable() {
        if (onInteractableListener != null) {
            onInteractableListener.onVideoInteractable();
        }
    }

    public void onDestroy() {
        stopRunnables();
        // Progress checks stop before dismiss is broadcast.
        isClosing = true;
        broadcast(ACTION_DISMISS);
    }

    public void startRunnables() {
        progressCheckerRunnable.startRepeating(VIDEO_PROGRESS_TIMER_CHECKER_DELAY);
    }

    public void stopRunnables() {
        progressCheckerRunnable.stop();
    }

    /**
     * Fires the progress events that are due, once a duration is known.
     */
    private void progressDoWork() {
        if (duration <= 0) {
            return;
        }
        int currentPosition = getCurrentPosition();
        // The stored duration only gates the check; the subclass's getDuration is used for the
        // fractions. Example: position 10000 with duration 40000 makes a 0.25 event due.
        List<TrackingEvent> trackingEvents =
                vastVideoConfig.getTrackingEvents(currentPosition, getDuration());
        if (trackingEvents.isEmpty()) {
            return;
        }
        List<String> urlList = new ArrayList<>();
        for (TrackingEvent trackingEvent : trackingEvents) {
            if (trackingEvent.type == TrackingEvent.TrackingType.TRACKING_URL) {
                urlList.add(trackingEvent.url);
            }
            // Every returned event is marked, whatever its type, so each is sent at most once.
            trackingEvent.tracked = true;
        }
        TrackingService.execute(getContext(), new TrackingRequest(urlList)
                .withPublisherId(vastVideoConfig.publisherId)
                .withPosition(currentPosition)
                .build());
    }

    private void broadcast(String action) {
        sendBroadcast(getContext(), action, broadcastIdentifier);
    }

    /**
     * Same as the full-screen ads: a global broadcast with the "Identifier" extra, none for -1.
     */
    public static void sendBroadcast(Context context, String action, long broadcastIdentifier) {
        // -1 means no host is listening, so only a debug line is logged.
        if (broadcastIdentifier == -1) {
            MLog.d("No broadcast identifier, not sending " + action);
            return;
        }
        Intent intent = new Intent(action);
        intent.putExtra("Identifier", broadcastIdentifier);
        // Sent as an implicit broadcast through the application context with the identifier as its
        // only extra.
        context.getApplicationContext().sendBroadcast(intent);
    }
}
