package kr.evmeza.santa.common;

public enum CreativeOrientation {
    PORTRAIT,
    LANDSCAPE,
    UNDEFINED;

    /**
     * "p" is portrait and "l" landscape, ignoring case; anything else is undefined.
     */
    public static CreativeOrientation fromHeader(String orientation) {
        if ("p".equalsIgnoreCase(orientation)) {
            return PORTRAIT;
        } else if ("l".equalsIgnoreCase(orientation)) {
            return LANDSCAPE;
        }
        return UNDEFINED;
    }
}
