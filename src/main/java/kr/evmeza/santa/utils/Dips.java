/*
 * Converts density-independent pixels to whole pixels by the display density, rounded; at density
 * 2.75, 10 dips give 27.5, which rounds to 28. asIntPixels is an alias.
 */
package kr.evmeza.santa.utils;

import android.content.Context;

public class Dips {
    public static int dipsToIntPixels(float dips, Context context) {
        return Math.round(dips * context.getResources().getDisplayMetrics().density);
    }

    public static int asIntPixels(float dips, Context context) {
        return dipsToIntPixels(dips, context);
    }
}
