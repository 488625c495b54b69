/*
 * Formats the default zone's current offset with pattern Z, building a new formatter on each call
 * so that threads share none.
 */
package kr.evmeza.santa.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    /**
     * The current time zone offset, e.g. "+0900".
     */
    public static String getTimeZoneOffsetString() {
        return new SimpleDateFormat("Z", Locale.US).format(new Date());
    }
}
