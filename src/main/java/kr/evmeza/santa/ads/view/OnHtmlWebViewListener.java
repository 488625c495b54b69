/*
 * HTML ad view callbacks: page finished, redirect to a URL, click URL with boolean result.
 */
package kr.evmeza.santa.ads.view;

import android.view.View;

public interface OnHtmlWebViewListener {
    void onPageFinished(View view);

    void onPageRedirect(View view, String destinationUrl);

    boolean onClickInterceptor(View view, String clickUrl);
}
