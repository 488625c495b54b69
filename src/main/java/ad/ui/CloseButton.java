/*
 * Draws a close control as a frame holding one full-size TextView: white, centred "Close" text on
 * black at alpha 0xB0 (176 of 255). Touches are handled by that inner TextView, not the frame,
 * through setOnTouchListenerToContent.
 */
package ad.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Close control of a full-screen ad: a word on a dark, semi-opaque square.
 */
public class CloseButton extends FrameLayout
{
    private final TextView content;

    public CloseButton(Context context)
    {
        super(context);
        content = new TextView(context);
        content.setText("Close");
        content.setTextColor(Color.WHITE);
        content.setTextSize(11);
        content.setGravity(Gravity.CENTER);
        content.setBackgroundColor(Color.argb(0xB0, 0, 0, 0));
        addView(content, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnTouchListenerToContent(View.OnTouchListener listener)
    {
        content.setOnTouchListener(listener);
    }
}
