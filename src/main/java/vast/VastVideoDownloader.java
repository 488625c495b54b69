/*
 * Turns a VAST XML string into a VastVideoConfig whose video is cached on disk. download runs
 * prepare on a new thread. parse picks a media file and collects tracker URLs, the disk cache maps
 * the video URL to a file, that file is fetched only when absent, and the interstitial timer is
 * copied from the ad response. Any exception becomes a null result, and the result is posted to
 * the listener on the main looper.
 */
package vast;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.Nullable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import config.VastVideoConfig;

import kr.evmeza.santa.cache.CacheService;
import kr.evmeza.santa.log.MLog;
import kr.evmeza.santa.network.data.res.AdResData;

/**
 * Parses a VAST document and caches its media file on disk, off the main thread. The listener is
 * called on the main looper with the config, or with null on any failure.
 */
public class VastVideoDownloader {

    public interface Listener {
        void onVastVideoConfigurationPrepared(@Nullable VastVideoConfig config);
    }

    private final Handler mainHandler;

    public VastVideoDownloader(Context context) {
        // Takes the context's main looper, so the downloader can be built from any thread.
        mainHandler = new Handler(context.getMainLooper());
    }

    public void download(final String vastXml, final Listener listener,
                         final AdResData adResData, final Context context) {
        // Each call starts its own thread, so two downloads of the same video can run at once;
        // downloadTo settles which one's file is kept.
        new Thread(new Runnable() {
            @Override
            public void run() {
                VastVideoConfig config = null;
                try {
                    config = prepare(vastXml, adResData, context);
                } catch (Exception e) {
                    MLog.e("VastVideoDownloader", "VAST video failed: " + e);
                }
                // The inner Runnable needs a final copy; it stays null when prepare threw.
                final VastVideoConfig result = config;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onVastVideoConfigurationPrepared(result);
                    }
                });
            }
        }, "VastVideoDownloader").start();
    }

    private static VastVideoConfig prepare(String vastXml, AdResData adResData, Context context)
            throws Exception {
        // Parsing runs before any disk work, so bad XML fails without touching the cache.
        VastVideoConfig config = parse(vastXml);
        // Without a disk cache the video cannot be stored, so the whole preparation fails.
        if (!CacheService.initializeDiskCache(context)) {
            throw new IOException("disk cache unavailable");
        }
        File file = CacheService.getDiskCacheFile(config.getVideoUrl());
        if (file == null) {
            throw new IOException("no cache file for " + config.getVideoUrl());
        }
        // An existing cache file is taken as complete and is not fetched again.
        if (!file.exists()) {
            downloadTo(config.getVideoUrl(), file);
        }
        config.setVideoDiskPath(file.getAbsolutePath());
        // adResData must not be null here; a null throws, and download reports it as a null
        // result.
        config.setInstlTimer(adResData.getInstlTimer());
        return config;
    }

    static VastVideoConfig parse(String vastXml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // VAST never has a DTD; refuse one so no external entity is read.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
            // Android's parser has no such feature and does not load external entities.
        }
        // The XML is read from the string alone; this step makes no network request.
        Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(vastXml)));
        VastVideoConfig config = new VastVideoConfig();

        // First MediaFile, or the first video/mp4 one when there is one.
        NodeList mediaFiles = doc.getElementsByTagName("MediaFile");
        // For example, a webm file followed by an mp4 file gives the mp4 URL, and two webm files
        // give the first one; entries with blank text are skipped entirely.
        for (int i = 0; i < mediaFiles.getLength(); i++) {
            Element media = (Element) mediaFiles.item(i);
            String url = media.getTextContent().trim();
            if (url.isEmpty()) continue;
            boolean mp4 = "video/mp4".equals(media.getAttribute("type"));
            if (config.getVideoUrl() == null || mp4) {
                config.setVideoUrl(url);
            }
            // The loop stops at the first mp4, so a later mp4 never replaces it.
            if (mp4) break;
        }
        // Without a usable media URL the whole ad fails.
        if (config.getVideoUrl() == null) {
            throw new IOException("VAST has no MediaFile");
        }

        // getElementsByTagName searches the whole document, so these URLs come from any depth, in
        // document order.
        addTrackers(config, doc, "Impression", VastTrackingEvent.IMPRESSION);
        addTrackers(config, doc, "Error", VastTrackingEvent.GENERAL_LINEAR_AD_ERROR);
        addTrackers(config, doc, "ClickTracking", VastTrackingEvent.CLICK);

        NodeList tracking = doc.getElementsByTagName("Tracking");
        for (int i = 0; i < tracking.getLength(); i++) {
            Element element = (Element) tracking.item(i);
            // An unknown event name gives null and is skipped; a missing attribute gives the empty
            // string, which matches no vastName.
            VastTrackingEvent event = VastTrackingEvent.fromVastName(element.getAttribute("event"));
            String url = element.getTextContent().trim();
            if (event != null && !url.isEmpty()) {
                config.addTracker(event, url);
            }
        }

        NodeList clickThrough = doc.getElementsByTagName("ClickThrough");
        // Only the first ClickThrough counts, and its text may still be empty after trimming.
        if (clickThrough.getLength() > 0) {
            config.setClickThroughUrl(clickThrough.item(0).getTextContent().trim());
        }
        return config;
    }

    private static void addTrackers(VastVideoConfig config, Document doc, String tag,
                                    VastTrackingEvent event) {
        // Blank elements are dropped so no empty tracker URL is stored.
        NodeList nodes = doc.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            String url = nodes.item(i).getTextContent().trim();
            if (!url.isEmpty()) {
                config.addTracker(event, url);
            }
        }
    }

    // Writes to a temp file beside the target and renames it, so a partial download is never used.
    private static void downloadTo(String url, File file) throws IOException {
        // The temp file is created in the target's directory so the rename stays on one file
        // system.
        File tmp = File.createTempFile("vast", ".tmp", file.getParentFile());
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Allows 10 s to connect and 30 s between reads; a stalled connection throws and fails
            // the ad.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            // Any status outside 2xx fails; for example, 404 / 100 is 4, and 304 / 100 is 3.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[16 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            // Another download of the same URL may have won the rename; its file is as good.
            if (!tmp.renameTo(file) && !file.exists()) {
                throw new IOException("cannot move download to " + file);
            }
        } finally {
            connection.disconnect();
            // After a successful rename this delete finds nothing at the old path; after a failure
            // it removes the partial file.
            tmp.delete();
        }
    }
}
