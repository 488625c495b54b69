package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the example screen under Robolectric against the ad server set by -Dsanta.ad.url. It plays
 * the host's part only: it runs the main looper, starts the screens the app asks for, and finishes
 * their page loads (Robolectric's WebView loads nothing).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleScreenRun {

    @Test
    public void run() throws Exception {
        Activity screen = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                System.out.println("host: starts " + started.getComponent().getShortClassName());
                Class<? extends Activity> type = Class.forName(started.getComponent().getClassName(), true,
                        getClass().getClassLoader()).asSubclass(Activity.class);
                finishPageLoads(Robolectric.buildActivity(type, started).setup().get().getWindow().getDecorView());
            }
        }
        screen.finish();
    }

    private static void finishPageLoads(View view) {
        if (view instanceof WebView) {
            shadowOf((WebView) view).getWebViewClient().onPageFinished((WebView) view, "about:blank");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                finishPageLoads(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
