/*
 * Closes a fullscreen ad's activity when a touch on the close control ends.
 */
package ad.core;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

public final class CloseTouchListener implements View.OnTouchListener
{
    public final FullscreenAd host;

    public CloseTouchListener(FullscreenAd fullscreenAd)
    {
        this.host = fullscreenAd;
    }

    @SuppressWarnings("ClickableViewAccessibility")
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Every event returns true so the gesture is consumed; a listener that returned false on
        // ACTION_DOWN would not receive the ACTION_UP that finishes.
        if (event.getAction() != MotionEvent.ACTION_UP) return true;
        host.activity.finish();
        return true;
    }
}
