/*
 * Opens an ad's click link and, only when that succeeds, reports the click to a list of tracking
 * URLs. The busy flag skips repeat calls while a track is in progress.
 */
package ad.core;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import kr.evmeza.santa.network.service.TrackingService;
import kr.evmeza.santa.utils.IntentUtils;

public final class ClickTracker
{
    public String link;
    public List<String> trackingUrls;
    /**
     * True only while track runs, so a second call during that time returns at once.
     */
    public boolean tracking;

    public ClickTracker()
    {
    }

    public ClickTracker(String link)
    {
        this.link = link;
    }

    // The int argument is ignored.
    public ClickTracker(String link, int unused)
    {
        this.link = link;
    }

    // 클릭시 리다이렉션 및 트랙킹 이벤트 발생시킨다.
    public final void track(Context context)
    {
        if (tracking) return;
        if (TextUtils.isEmpty(link)) return;
        if (context == null) return;

        tracking = true;
        // Tracking URLs are sent only when clickLink reports success, and only when the list is
        // non-empty.
        if (IntentUtils.clickLink(context, link))
        {
            if (trackingUrls != null && trackingUrls.size() > 0)
            {
                TrackingService.execute(context, trackingUrls);
            }
        }
        tracking = false;
    }

}
