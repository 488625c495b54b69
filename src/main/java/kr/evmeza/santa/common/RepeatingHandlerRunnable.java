/*
 * Runs periodic work on an Android Handler: startRepeating stores the interval and posts the first
 * run, run calls doWork and reposts itself after updateIntervalMillis, and stop clears the flag
 * and drops pending posts. The volatile isRunning flag ends the loop and keeps a second start from
 * posting twice.
 */
package kr.evmeza.santa.common;

import android.os.Handler;

/**
 * Runs doWork every updateIntervalMillis on the handler until stop() is called.
 */
public abstract class RepeatingHandlerRunnable implements Runnable {
    protected final Handler handler;
    protected volatile long updateIntervalMillis;
    private volatile boolean isRunning;

    public RepeatingHandlerRunnable(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        if (isRunning) {
            doWork();
            // doWork may have called stop()
            if (isRunning) {
                handler.postDelayed(this, updateIntervalMillis);
            }
        }
    }

    public void startRepeating(long intervalMillis) {
        // A new interval given while already running takes effect at the next repost.
        updateIntervalMillis = intervalMillis;
        if (!isRunning) {
            isRunning = true;
            handler.post(this);
        }
    }

    public void stop() {
        isRunning = false;
        handler.removeCallbacks(this);
    }

    public abstract void doWork();
}
