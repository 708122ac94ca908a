/*
 * Checks the device's manufacturer string against two vendor names, ignoring case; the brand
 * string is not consulted.
 */
package com.netease.nim.uikit.custom.util;

import android.app.Activity;
import android.os.Build;

/**
 * Vendor check for the voice recorder.
 */
public class RomUtil {

    /**
     * True on a Huawei or Honor phone (Build.MANUFACTURER).
     */
    public static boolean isEmui(Activity activity) {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
