/*
 * Reasons an ad load ended without an ad, passed to OnAdListener.onNoAd; each constant carries a
 * readable message from getErrorMessage.
 */
package kr.evmeza.santa;

public enum NoAdCode {
    BAD_BODY("The ad response could not be read."),
    NO_FILL("No ad is available for this request."),
    VIDEO_CACHE_ERROR("The video cache could not be initialized."),
    VIDEO_DOWNLOAD_ERROR("The video could not be downloaded."),
    FULLSCREEN_SHOW_ERROR("The fullscreen ad could not be shown.");

    private final String errorMessage;

    NoAdCode(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
