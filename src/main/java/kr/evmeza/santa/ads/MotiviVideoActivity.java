/*
 * Plays a VAST video full-screen: reads the config, orientation and broadcast identifier from the
 * launching Intent, locks the orientation, and stacks the player with a countdown and a hidden
 * close button in one corner. A repeating 250 ms main-looper task adds up elapsed ticks against
 * the config's timer. When it reaches the timer, or the player calls its interactable listener,
 * allowClose stops the countdown and swaps it for the close button. Lifecycle calls go on to the
 * player, and the countdown restarts on each resume until closing is allowed.
 */
package kr.evmeza.santa.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import ad.ui.CloseButton;
import ad.ui.CountdownView;

import config.VastVideoConfig;

import vast.VastActivityLauncher;

import kr.evmeza.santa.ads.view.BaseVastPlayerView;
import kr.evmeza.santa.ads.view.ExoVastPlayerView;
import kr.evmeza.santa.common.CreativeOrientation;
import kr.evmeza.santa.common.RepeatingHandlerRunnable;
import kr.evmeza.santa.utils.Dips;
import kr.evmeza.santa.utils.OrientationUtils;

/**
 * Full-screen host for a VAST video interstitial. Closing is allowed once the countdown ends or
 * the video ends or fails.
 */
public class MotiviVideoActivity extends Activity {

    private static final long COUNTDOWN_UPDATE_INTERVAL = 250;

    private ExoVastPlayerView playerView;
    private CountdownView countdownView;
    private CloseButton closeButton;
    private RepeatingHandlerRunnable countdownRunnable;
    private boolean closeAllowed;
    private boolean paused;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // -1 when the extra is absent, which makes every broadcast a no-op.
        long identifier = getIntent().getLongExtra("Identifier", -1L);
        VastVideoConfig config =
                (VastVideoConfig) getIntent().getSerializableExtra(VastActivityLauncher.EXTRA_VAST_CONFIG);
        // Without a config, fail is broadcast and the activity finishes before any view is built,
        // so playerView stays null; the lifecycle methods below check for that.
        if (config == null) {
            BaseVastPlayerView.sendBroadcast(this, BaseVastPlayerView.ACTION_FAIL, identifier);
            finish();
            return;
        }
        CreativeOrientation orientation =
                (CreativeOrientation) getIntent().getSerializableExtra(VastActivityLauncher.EXTRA_ORIENTATION);
        // A missing orientation falls back to UNDEFINED.
        OrientationUtils.lockOrientation(this,
                orientation != null ? orientation : CreativeOrientation.UNDEFINED);

        FrameLayout container = new FrameLayout(this);
        container.setBackgroundColor(Color.BLACK);

        playerView = new ExoVastPlayerView(this);
        playerView.onInteractableListener = new BaseVastPlayerView.OnInteractableListener() {
            @Override
            public void onVideoInteractable() {
                allowClose();
            }
        };
        container.addView(playerView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Countdown and close button share one 45dp square, 8dp from the top and end edges.
        countdownView = new CountdownView(this);
        container.addView(countdownView, cornerParams());
        closeButton = new CloseButton(this);
        closeButton.setVisibility(View.GONE);
        closeButton.setOnTouchListenerToContent(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    close();
                }
                // Every touch is consumed so the gesture stays with the close button; only
                // ACTION_UP closes.
                return true;
            }
        });
        container.addView(closeButton, cornerParams());
        setContentView(container);

        // Milliseconds from the config.
        final int timer = config.getInstlTimer();
        countdownRunnable = new RepeatingHandlerRunnable(new Handler(Looper.getMainLooper())) {
            // elapsed lives in the runnable and survives stop and restart, so a pause freezes the
            // count; it counts ticks, not wall time. Example: with timer 5000, after 8 ticks
            // elapsed is 2000 and the view shows ceil(3000/1000) = 3; at tick 20 elapsed reaches
            // 5000 and allowClose runs.
            private long elapsed;

            @Override
            public void doWork() {
                elapsed += updateIntervalMillis;
                if (elapsed >= timer) {
                    allowClose();
                } else {
                    countdownView.updateCountdown((int) (timer - elapsed));
                }
            }
        };
        // A timer of 0 or less allows closing at once, so the countdown is never shown.
        if (timer > 0) {
            countdownView.startCountdown(timer);
        } else {
            allowClose();
        }

        // Orientation -1 keeps the one already locked above.
        playerView.setVastConfig(config, -1, identifier);
        playerView.onCreate();
    }

    private FrameLayout.LayoutParams cornerParams() {
        // Countdown and close button both get a 45dp square placed at the top-end corner.
        int size = Dips.dipsToIntPixels(45.0f, this);
        int margin = Dips.dipsToIntPixels(8, this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        params.gravity = Gravity.TOP | Gravity.END;
        params.setMargins(0, margin, margin, 0);
        return params;
    }

    private void allowClose() {
        closeAllowed = true;
        // allowClose can run from the runnable's own doWork, from the player listener, or from
        // onCreate before the runnable was ever started.
        countdownRunnable.stop();
        countdownView.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
    }

    private void close() {
        // Set before finishing so the pause that follows is not tracked.
        playerView.isClosing = true;
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // null only when onCreate returned early for a missing config.
        if (playerView == null) return;
        // The player started itself in onCreate; only later resumes are forwarded.
        if (paused) {
            playerView.onResume();
        }
        // Restarted on every resume until closing is allowed, continuing from the saved elapsed
        // count.
        if (!closeAllowed) {
            countdownRunnable.startRepeating(COUNTDOWN_UPDATE_INTERVAL);
        }
    }

    @Override
    public void onPause() {
        if (playerView != null) {
            // Stopping the countdown here keeps time spent in the background out of the count.
            paused = true;
            countdownRunnable.stop();
            playerView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (playerView != null) {
            countdownRunnable.stop();
            playerView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored until closing is allowed.
        if (closeAllowed) {
            close();
        }
    }
}
