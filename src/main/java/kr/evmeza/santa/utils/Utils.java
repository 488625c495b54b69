package kr.evmeza.santa.utils;

import android.view.View;

public class Utils {
    /**
     * A unique positive id that also fits a view id.
     */
    public static long generateUniqueId() {
        return View.generateViewId();
    }
}
