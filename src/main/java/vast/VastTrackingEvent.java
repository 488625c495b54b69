package vast;

/**
 * Events a VAST config tracks. vastName is the Tracking event="..." attribute (null for events that
 * come from other elements); fraction is the playback point of progress events, -1 for the others.
 */
public enum VastTrackingEvent {
    IMPRESSION(null),
    CLICK(null),
    GENERAL_LINEAR_AD_ERROR(null),
    CREATIVE_VIEW("creativeView", 0f),
    FIRST_QUARTILE("firstQuartile", 0.25f),
    MIDPOINT("midpoint", 0.5f),
    THIRD_QUARTILE("thirdQuartile", 0.75f),
    START("start"),
    PAUSE("pause"),
    RESUME("resume"),
    COMPLETE("complete");

    public final String vastName;
    public final float fraction;

    VastTrackingEvent(String vastName) {
        this(vastName, -1f);
    }

    VastTrackingEvent(String vastName, float fraction) {
        this.vastName = vastName;
        this.fraction = fraction;
    }

    public boolean isProgress() {
        return fraction >= 0;
    }

    /**
     * The event for a Tracking element's event attribute, or null for events not tracked here.
     */
    public static VastTrackingEvent fromVastName(String name) {
        for (VastTrackingEvent event : values()) {
            if (name.equals(event.vastName)) {
                return event;
            }
        }
        return null;
    }
}
