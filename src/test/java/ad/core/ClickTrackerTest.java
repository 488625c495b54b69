/*
 * Checks that a ClickTracker fires its tracking URLs only when some activity on the device can
 * open the link it holds. The first track call runs with nothing registered for the market URI, so
 * no activity may start and the MockWebServer may receive nothing. A resolver is then registered
 * for a VIEW intent on the same URI, and the second call must both start that intent and request
 * the tracking path.
 */
package ad.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClickTrackerTest {

    @Test
    public void trackersFireOnlyWhenTheLinkOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MockWebServer server = new MockWebServer();
        server.start();
        ClickTracker tracker = new ClickTracker("market://details?id=x");
        // The tracking list is assigned directly, so the tracker's pings go to this server's /clk
        // path.
        tracker.trackingUrls = Arrays.asList(server.url("/clk").toString());

        // nothing on the device opens the scheme
        tracker.track(app);
        assertNull(shadowOf(app).getNextStartedActivity());
        // The 300 ms wait only has to show that no request came in during that window.
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS));

        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "Store";
        // The registered intent has the same VIEW action and URI as the tracker's link, so the
        // link now resolves to the fake store activity.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=x")), store);
        tracker.track(app);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // This wait is up to 10 s, unlike the 300 ms check above, because here the request must
        // arrive.
        assertEquals("/clk", server.takeRequest(10, TimeUnit.SECONDS).getPath());
        server.shutdown();
    }
}
