/*
 * Holds one VAST linear ad's media URL, disk path, click-through URL, timer and tracking URLs, and
 * fires those URLs through TrackingService. addTracker sorts trackers as they arrive: progress
 * events become TrackingEvents in one list, all other events go into per-event URL lists. A player
 * polls getTrackingEvents with position and duration and marks the returned events tracked itself,
 * while the track methods fire a named event's URLs at once. Everything is Serializable so the
 * object can travel as an Intent extra.
 */
package config;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import event.TrackingEvent;
import tracking.TrackingRequest;
import vast.VastTrackingEvent;

import kr.evmeza.santa.network.service.TrackingService;
import kr.evmeza.santa.utils.IntentUtils;

/**
 * One parsed VAST linear ad: media URL, cached file and trackers. Serializable so it can travel in
 * an Intent and inside AdResData.
 */
public class VastVideoConfig implements Serializable {

    // VAST error code "General Linear error".
    private static final String GENERAL_LINEAR_ERROR_CODE = "400";

    public String publisherId;

    private String videoUrl;
    private String videoDiskPath;
    private String clickThroughUrl;
    /**
     * Lists are created on the first add, so an event never added has no entry and get returns
     * null, which fire treats as nothing to send.
     */
    private final EnumMap<VastTrackingEvent, ArrayList<String>> trackers =
            new EnumMap<>(VastTrackingEvent.class);
    private final ArrayList<TrackingEvent> progressEvents = new ArrayList<>();
    /**
     * Counts trackComplete calls; BaseVastPlayerView reads it and tracks complete only while it is
     * 0.
     */
    private int completeCount;
    /**
     * Milliseconds before an interstitial may be closed; MotiviVideoActivity allows closing at
     * once when it is 0 or less.
     */
    private int instlTimer;

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoDiskPath() {
        return videoDiskPath;
    }

    public void setVideoDiskPath(String videoDiskPath) {
        this.videoDiskPath = videoDiskPath;
    }

    public void setClickThroughUrl(String clickThroughUrl) {
        this.clickThroughUrl = clickThroughUrl;
    }

    public int getInstlTimer() {
        return instlTimer;
    }

    public void setInstlTimer(int millis) {
        this.instlTimer = millis;
    }

    public int getCompleteCount() {
        return completeCount;
    }

    /**
     * Progress events become TrackingEvents at their fraction; the others are kept per event.
     */
    public void addTracker(VastTrackingEvent event, String url) {
        if (event.isProgress()) {
            progressEvents.add(new TrackingEvent(url, event.fraction));
            return;
        }
        ArrayList<String> urls = trackers.get(event);
        if (urls == null) {
            urls = new ArrayList<>();
            trackers.put(event, urls);
        }
        urls.add(url);
    }

    /**
     * Progress events that are due at this position and not tracked yet. The caller marks them
     * tracked.
     */
    public List<TrackingEvent> getTrackingEvents(int position, int duration) {
        List<TrackingEvent> due = new ArrayList<>();
        for (TrackingEvent event : progressEvents) {
            // Example: fraction 0.25 with duration 20000 is due from position 5000 on. Since
            // nothing is marked here, a second call before the caller marks them returns the same
            // events again.
            if (!event.tracked && event.fraction * duration <= position) {
                due.add(event);
            }
        }
        return due;
    }

    public void trackImpression(Context context) {
        fire(context, trackers.get(VastTrackingEvent.IMPRESSION), null);
    }

    public void trackStart(Context context, int position) {
        trackEvent(context, VastTrackingEvent.START, position);
    }

    public void trackPause(Context context, int position) {
        trackEvent(context, VastTrackingEvent.PAUSE, position);
    }

    public void trackResume(Context context, int position) {
        trackEvent(context, VastTrackingEvent.RESUME, position);
    }

    public void trackComplete(Context context, int position) {
        // Incremented before firing, even when no COMPLETE URLs were added.
        completeCount++;
        trackEvent(context, VastTrackingEvent.COMPLETE, position);
    }

    public void trackEvent(Context context, VastTrackingEvent event, int position) {
        List<String> urls = new ArrayList<>();
        // Progress URLs are matched by fraction; each stored fraction was copied from the same
        // enum value, so equal fractions compare equal.
        if (event.isProgress()) {
            for (TrackingEvent progress : progressEvents) {
                if (progress.fraction == event.fraction) {
                    urls.add(progress.url);
                }
            }
        } else if (trackers.get(event) != null) {
            for (String url : trackers.get(event)) {
                // The [ERRORCODE] macro is replaced with 400 only for the general linear error
                // event; all other URLs are sent unchanged.
                urls.add(event == VastTrackingEvent.GENERAL_LINEAR_AD_ERROR
                        ? url.replace("[ERRORCODE]", GENERAL_LINEAR_ERROR_CODE) : url);
            }
        }
        fire(context, urls, position);
    }

    public void handleClick(Context context) {
        fire(context, trackers.get(VastTrackingEvent.CLICK), null);
        if (!TextUtils.isEmpty(clickThroughUrl)) {
            IntentUtils.clickLink(context, clickThroughUrl);
        }
    }

    /**
     * position is null for impressions and clicks, which carry no playback position.
     */
    private void fire(Context context, List<String> urls, Integer position) {
        if (urls == null || urls.isEmpty()) {
            return;
        }
        TrackingService.execute(context, new TrackingRequest(urls)
                .withPublisherId(publisherId)
                .withPosition(position)
                .build());
    }
}
