package event;

import java.io.Serializable;

/**
 * A progress tracker that fires once playback reaches fraction * duration.
 */
public class TrackingEvent implements Serializable {

    public enum TrackingType {
        TRACKING_URL
    }

    public TrackingType type;
    public String url;
    public boolean tracked;
    // Point in the video as a fraction of its duration (0 = creativeView, 0.25 = firstQuartile...).
    public float fraction;

    public TrackingEvent(String url, float fraction) {
        this.type = TrackingType.TRACKING_URL;
        this.url = url;
        this.fraction = fraction;
    }
}
