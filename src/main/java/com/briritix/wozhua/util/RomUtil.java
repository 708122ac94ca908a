/*
 * Vendor checks: each public method passes its vendor names to is(), which compares each one,
 * ignoring case, with both the manufacturer and the brand strings of the device.
 */
package com.briritix.wozhua.util;

import android.os.Build;

/**
 * Which vendor system the phone runs, read from Build.MANUFACTURER and Build.BRAND.
 */
public class RomUtil {

    public static boolean isMiui() {
        return is("xiaomi", "redmi");
    }

    public static boolean isEmui() {
        return is("huawei", "honor");
    }

    public static boolean isOppo() {
        return is("oppo");
    }

    public static boolean isVivo() {
        return is("vivo");
    }

    private static boolean is(String... names) {
        for (String name : names) {
            // Whole strings are compared, so a value that only contains one of the names does not
            // match.
            if (name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND)) {
                return true;
            }
        }
        return false;
    }
}
