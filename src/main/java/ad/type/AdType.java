package ad.type;

/**
 * 광고 유형
 * 
 * <p>
 * 
 * ADTYPE_UNKNOWN	: 알 수 없음<br>
 * ADTYPE_BANNER	: 배너형<br>
 * ADTYPE_INTERSTITIAL	: 전면<br>
 * ADTYPE_NATIVE	: 네이티브<br>
 * ADTYPE_VIDEO		: 비디오<br>
 * 
 */
public enum AdType {
    ADTYPE_UNKNOWN		(0),
    ADTYPE_BANNER		(1),
    ADTYPE_INTERSTITIAL	(2),
    ADTYPE_NATIVE       (3),
    ADTYPE_VIDEO        (4);

    /**
     * Numeric value of each type, from 0 for unknown up to 4; BaseAdLoader reports no fill for
     * ADTYPE_UNKNOWN.
     */
    public final int code;

    AdType(int code) {
        this.code = code;
    }
}
