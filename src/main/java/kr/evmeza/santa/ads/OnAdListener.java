/*
 * Ad callbacks: load, show, click, or no ad with its NoAdCode.
 */
package kr.evmeza.santa.ads;

import kr.evmeza.santa.NoAdCode;

public interface OnAdListener {
    void onLoad();

    void onShow();

    void onClick();

    void onNoAd(NoAdCode noAdCode);
}
