package com.google.android.exoplayer2.ui;
// Stand-in for ExoPlayer written for running this SDK here; not the SDK's own code.

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

/** Holds the player and display settings; its black content frame fills the view and draws no video. */
public class PlayerView extends FrameLayout {
    private Player player;
    private boolean useController = true;
    private int resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;

    public PlayerView(Context context) {
        super(context);
        View contentFrame = new View(context);
        contentFrame.setBackgroundColor(Color.BLACK);
        addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
    }

    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
    }

    public void onResume() {
        // No video surface to resume: nothing is rendered.
    }

    public void onPause() {
        // No video surface to pause: nothing is rendered.
    }
}
