package kr.evmeza.santa.ads;

public interface OnClickInterceptor {
    /**
     * Returns true to consume the click, so the SDK does not open clickUrl itself.
     */
    boolean onClickInterceptor(String clickUrl);
}
