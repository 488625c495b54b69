package ad.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shows the whole seconds left before the ad can be closed.
 */
public class CountdownView extends TextView
{
    public CountdownView(Context context)
    {
        super(context);
        setTextColor(Color.WHITE);
        setTextSize(16);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.argb(0xB0, 0, 0, 0));
    }

    public void startCountdown(int millis)
    {
        updateCountdown(millis);
    }

    public void updateCountdown(int millisLeft)
    {
        // Rounds up, so 1 ms left still shows 1.
        int seconds = (int) Math.ceil(millisLeft / 1000.0);
        setText(String.valueOf(seconds));
    }
}
