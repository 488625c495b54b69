/*
 * Full-screen host for an HTML interstitial, driven by an HtmlInterstitial controller that is set
 * up in onCreate. Lifecycle calls start and stop the controller's countdown timer. onDestroy
 * destroys its web view and broadcasts dismiss so InterstitialAd can unregister.
 */
package kr.evmeza.santa.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import ad.core.HtmlInterstitial;

import java.util.Objects;

import kr.evmeza.santa.ads.view.BaseWebView;
import kr.evmeza.santa.common.RepeatingHandlerRunnable;

public class MotiviActivity extends Activity {

    private HtmlInterstitial controller;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = new HtmlInterstitial(this);
        controller.setUp();
    }

    @Override
    public void onResume() {
        RepeatingHandlerRunnable timer = controller.countdownTimer;
        if (Objects.nonNull(timer)) {
            // The timer is restarted at a 250 ms period on every resume and stopped on pause, so
            // it doesn't run while the activity is hidden.
            timer.startRepeating(250);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        RepeatingHandlerRunnable timer = controller.countdownTimer;
        if (Objects.nonNull(timer)) {
            timer.stop();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        BaseWebView webView = controller.webView;
        if (Objects.nonNull(webView)) {
            webView.destroy();
        }
        RepeatingHandlerRunnable timer = controller.countdownTimer;
        if (Objects.nonNull(timer)) {
            timer.stop();
        }
        // Sent on every destroy, so the launching InterstitialAd always gets a dismiss for this
        // show.
        controller.broadcast("kr.evmeza.snata.interstitial.dismiss");
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored until the controller enables skipping.
        if (controller.skipEnabled) super.onBackPressed();
    }

}
