package kr.evmeza.santa;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import adserver.AdServer;
import kr.evmeza.santa.ads.OnAdListener;

/** Shared pieces of the Robolectric tests: the local ad server and a listener that records. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the ad-server stand-in on a free local port and points the SDK at it. */
    public static AdServer startServer() throws IOException {
        AdServer server = new AdServer(0);
        server.start();
        System.setProperty("santa.ad.url", server.baseUrl());
        return server;
    }

    /** Runs the main looper until the condition holds: answers arrive from network threads. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not met in time");
    }

    /** Waits until the server has logged a hit whose path and query contain the text. */
    public static void waitForHit(AdServer server, String text) {
        waitFor(() -> server.hits().stream().anyMatch(h -> h.contains(text)));
    }

    /** Records every listener call in order, e.g. "load", "show", "noAd:NO_FILL". */
    public static final class Events implements OnAdListener {
        public final List<String> list = new CopyOnWriteArrayList<>();

        @Override
        public void onLoad() {
            list.add("load");
        }

        @Override
        public void onShow() {
            list.add("show");
        }

        @Override
        public void onClick() {
            list.add("click");
        }

        @Override
        public void onNoAd(NoAdCode code) {
            list.add("noAd:" + code);
        }
    }
}
