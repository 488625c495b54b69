/*
 * Builds the shared screen of an activity-hosted fullscreen ad. setUp must run first: it reads the
 * serialized ad data and a broadcast identifier from the launching intent, makes the window
 * fullscreen, locks orientation to the creative and creates the black container. setupCloseButton
 * then adds the close control, either at once or behind a countdown. broadcast sends ad events
 * tagged with the identifier. Subclasses add their content to the container and set it as the
 * activity's content view.
 */
package ad.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import ad.ui.CloseButton;
import ad.ui.CountdownTimer;
import ad.ui.CountdownView;

import kr.evmeza.santa.common.CreativeOrientation;
import kr.evmeza.santa.log.MLog;
import kr.evmeza.santa.network.data.res.AdResData;
import kr.evmeza.santa.utils.Dips;
import kr.evmeza.santa.utils.OrientationUtils;

public class FullscreenAd
{
    public Activity activity;

    public AdResData adResData;
    /**
     * -1 marks an intent that carried no "Identifier" extra; broadcast then only logs.
     */
    public long broadcastId = -1;
    public FrameLayout container;
    public int pendingState;
    /**
     * Copied from the ad data's interstitial timer when a countdown is set up; stays 0 otherwise.
     */
    public int timer = 0;

    /**
     * Set to true only when the close button is shown without a countdown.
     */
    public boolean skipEnabled;
    @NonNull
    public CloseButton closeButton;
    @NonNull
    public CountdownView countdownView;
    @NonNull
    public CountdownTimer countdownTimer;

    public FullscreenAd(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * Leaves adResData null and finishes the activity when the intent lacks "data"; callers must
     * check adResData before using the container.
     */
    public void setUp()
    {
        if(activity == null) return;

        //Full Screen
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature is called before any content view is set, as Android requires for
        // window features.
        Window win = activity.getWindow();
        win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 광고 인스턴스 가져오기
        adResData = (AdResData) activity.getIntent().getSerializableExtra("data");
        // Read before the null check, so broadcast can still use it even when the ad data is
        // missing.
        broadcastId = activity.getIntent().getLongExtra("Identifier", -1);
        if (adResData == null) {
            activity.finish();
            return;
        }

        // 디바이스 회전 방지
        final CreativeOrientation creativeOrientation =
                CreativeOrientation.fromHeader(adResData.getOrientation());
        // The creative's orientation header decides the lock, so rotation cannot rebuild the ad
        // mid-display.
        OrientationUtils.lockOrientation(activity, creativeOrientation);

        //광고 컨테이너 초기화
        container = new FrameLayout(activity);
        container.setBackgroundColor(Color.parseColor("#000000"));
    }


    /**
     * instlTimer only chooses the branch; the countdown length itself is read again from
     * adResData.getInstlTimer().
     */
    public final void setupCloseButton(final int instlTimer)
    {
        // A positive timer shows a countdown first with the close button hidden; zero or a
        // negative value shows the close button at once and enables skipping.
        if (instlTimer > 0)
        {
            this.timer = this.adResData.getInstlTimer();

            // countdown view
            this.countdownView = new CountdownView(this.activity);
            // The countdown view and the close button both use 45 dip squares at the top end with
            // 8 dip top and right margins, so one sits exactly where the other appears.
            int s = Dips.dipsToIntPixels(45.0f, this.activity);

            int top = Dips.dipsToIntPixels(8, this.activity);
            int right = Dips.dipsToIntPixels(8, this.activity);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(s, s);
            layoutParams.gravity = Gravity.END;
            layoutParams.setMargins(0,top,right,0); //left, top, right, bottom
            this.countdownView.setLayoutParams(layoutParams);
            this.countdownView.setVisibility(View.VISIBLE);
            this.container.addView(this.countdownView);

            final int interstitialCloseButtonSeconds = this.adResData.getInstlTimer();
            this.countdownView.startCountdown(interstitialCloseButtonSeconds);

            Handler handler = new Handler(Looper.getMainLooper());
            // The cast means only an HtmlInterstitial can take this branch; the timer posts its
            // work on the main looper.
            this.countdownTimer = new CountdownTimer((HtmlInterstitial) this, handler);

            // close button, hidden until the countdown ends
            this.closeButton = new CloseButton(this.activity);
            int size = Dips.dipsToIntPixels(45.0f, this.activity);

            int marginTop = Dips.dipsToIntPixels(8, this.activity);
            int marginRight = Dips.dipsToIntPixels(8, this.activity);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
            params.gravity = Gravity.END;
            params.setMargins(0,marginTop,marginRight,0); //left, top, right, bottom
            this.closeButton.setLayoutParams(params);
            // Starts hidden, so during the countdown only the countdown view shows at that spot.
            this.closeButton.setVisibility(View.GONE);
            this.container.addView(this.closeButton);

            // The touch listener is attached even while the button is hidden, so it is ready once
            // the button becomes visible.
            this.closeButton.setOnTouchListenerToContent(new CloseTouchListener(this));
        }
        else
        {
            this.closeButton = new CloseButton(this.activity);
            int size = Dips.dipsToIntPixels(45.0f, this.activity);

            int marginTop = Dips.dipsToIntPixels(8, this.activity);
            int marginRight = Dips.dipsToIntPixels(8, this.activity);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
            params.gravity = Gravity.END;
            params.setMargins(0,marginTop,marginRight,0); //left, top, right, bottom
            this.closeButton.setLayoutParams(params);
            this.closeButton.setVisibility(View.VISIBLE);
            this.container.addView(this.closeButton);

            this.closeButton.setOnTouchListenerToContent(new CloseTouchListener(this));

            this.skipEnabled = true;
        }
    }

    public final void broadcast(String action)
    {
        if (activity == null) return;

        // Sends a system-wide broadcast through the application context, tagging the event with
        // the "Identifier" taken from the launching intent.
        if (broadcastId != -1)
        {
            final Intent intent = new Intent(action);
            intent.putExtra("Identifier", broadcastId);
            activity.getApplicationContext().sendBroadcast(intent);
        }
        else
        {
            MLog.e("Tried to broadcast a video event without a broadcast identifier to send to.");
        }
    }
}
