/*
 * Converts between dp and px with the display density of the context's resources.
 */
package com.briritix.wozhua.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * dp conversions and the screen size in dp.
 */
public class Utils {

    public static int dip2px(Context context, int dp) {
        // Adding 0.5 before truncating rounds half up: 3 dp at density 1.5 gives 4.5 + 0.5, so 5
        // px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float getScreenDpWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels / dm.density;
    }

    public static float getScreenDpHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels / dm.density;
    }
}
