package tracking;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Builds the final tracker URLs, filling the [CONTENTPLAYHEAD] macro with the playback position.
 */
public class TrackingRequest {

    private static final String CONTENT_PLAYHEAD = "[CONTENTPLAYHEAD]";

    private final List<String> urls;
    // Kept with the request; no macro in the supported trackers uses it.
    private String publisherId;
    private Integer position;

    public TrackingRequest(List<String> urls) {
        this.urls = urls;
    }

    public TrackingRequest withPublisherId(String publisherId) {
        this.publisherId = publisherId;
        return this;
    }

    public TrackingRequest withPosition(Integer position) {
        this.position = position;
        return this;
    }

    public List<String> build() {
        List<String> result = new ArrayList<>();
        for (String url : urls) {
            if (position != null) {
                url = url.replace(CONTENT_PLAYHEAD, formatPosition(position));
            }
            result.add(url);
        }
        return result;
    }

    // Milliseconds as HH:MM:SS.mmm, e.g. 83456 -> 00:01:23.456.
    private static String formatPosition(int millis) {
        return String.format(Locale.US, "%02d:%02d:%02d.%03d",
                millis / 3600000, millis / 60000 % 60, millis / 1000 % 60, millis % 1000);
    }
}
