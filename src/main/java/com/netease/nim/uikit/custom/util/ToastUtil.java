/*
 * Shows Toast messages, either centred through showCenter or at the default position through
 * showBottom; the two-argument overloads use the short duration.
 */
package com.netease.nim.uikit.custom.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {

    public static void showCenter(Context context, String msg) {
        showCenter(context, msg, false);
    }

    public static void showCenter(Context context, String msg, boolean isLong) {
        Toast toast = Toast.makeText(context, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showBottom(Context context, String msg) {
        showBottom(context, msg, false);
    }

    /**
     * No gravity is set here, so the toast appears at the system's default position near the
     * bottom.
     */
    public static void showBottom(Context context, String msg, boolean isLong) {
        Toast toast = Toast.makeText(context, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
    }
}
