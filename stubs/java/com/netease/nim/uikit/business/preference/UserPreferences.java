// Stand-in for the NetEase NIM UIKit's com.netease.nim.uikit.business.preference.UserPreferences (the
// project's customised kit): kit settings kept in SharedPreferences.
package com.netease.nim.uikit.business.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.nim.uikit.api.NimUIKit;

public class UserPreferences {
    private static final String KEY_EARPHONE_MODE = "earphone_mode";

    public static boolean isEarPhoneModeEnable() {
        return getPreferences().getBoolean(KEY_EARPHONE_MODE, false);
    }

    public static void setEarPhoneModeEnable(boolean on) {
        getPreferences().edit().putBoolean(KEY_EARPHONE_MODE, on).apply();
    }

    private static SharedPreferences getPreferences() {
        return NimUIKit.getContext().getSharedPreferences("nim_uikit_preferences", Context.MODE_PRIVATE);
    }
}
