/*
 * Static factory that returns a new VastVideoDownloader for a context.
 */
package factory;

import android.content.Context;

import vast.VastVideoDownloader;

public class VastVideoDownloaderFactory {

    public static VastVideoDownloader create(Context context) {
        return new VastVideoDownloader(context);
    }
}
