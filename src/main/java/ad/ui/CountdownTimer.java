package ad.ui;

import android.os.Handler;
import android.view.View;

import ad.core.HtmlInterstitial;

import kr.evmeza.santa.common.RepeatingHandlerRunnable;

/**
 * Counts the interstitial's timer down on each tick; at zero it swaps the countdown for the close
 * button and enables skipping.
 */
public class CountdownTimer extends RepeatingHandlerRunnable
{
    private final HtmlInterstitial interstitial;

    public CountdownTimer(HtmlInterstitial interstitial, Handler handler)
    {
        super(handler);
        this.interstitial = interstitial;
    }

    @Override
    public void doWork()
    {
        interstitial.timer -= updateIntervalMillis;
        if (interstitial.timer > 0)
        {
            interstitial.countdownView.updateCountdown(interstitial.timer);
            return;
        }
        interstitial.countdownView.setVisibility(View.GONE);
        interstitial.closeButton.setVisibility(View.VISIBLE);
        interstitial.skipEnabled = true;
        stop();
    }
}
