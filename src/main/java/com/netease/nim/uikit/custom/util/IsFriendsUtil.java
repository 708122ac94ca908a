/*
 * Stores a friendship status code per username in the private "is_friend_info" SharedPreferences
 * file, through a single instance created on first use, whose first context is the one used. The
 * codes are the four constants below, and every write commits before returning.
 */
package com.netease.nim.uikit.custom.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class IsFriendsUtil {
    private static IsFriendsUtil isFriendsUtil = null;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private static final String IS_FRIEND_INFO = "is_friend_info";

    public static final int NO_INFO = -1;
    public static final int NOT_FRIEND = 0;
    public static final int FRIEND = 1;
    /**
     * BLOCK_FRIEND (2) can also be stored and read back through getInfo, alongside the codes
     * listed on that method.
     */
    public static final int BLOCK_FRIEND = 2;

    private IsFriendsUtil(Context context) {
        sharedPreferences = context.getSharedPreferences(IS_FRIEND_INFO, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    public static IsFriendsUtil getInstance(Context context) {
        if (isFriendsUtil == null) {
            isFriendsUtil = new IsFriendsUtil(context);
        }
        return isFriendsUtil;
    }

    public void clearSp() {
        Log.e("tag", "is_friend_info=" + sharedPreferences.getAll().size());
        editor.clear().commit();
        Log.e("tag", "is_friend_info=" + sharedPreferences.getAll().size());
    }

    public void setInfo(String username, int info) {
        editor.putInt(username, info).commit();
    }

    /*
     *
     * @return 0代表非好友，1代表是好友，-1代表没有该标识
     */
    public int getInfo(String username) {
        // Any int stored through setInfo is returned unchanged; a username with no entry gives
        // NO_INFO.
        return sharedPreferences.getInt(username, NO_INFO);
    }

    public void removeInfo(String username) {
        if (sharedPreferences.contains(username)) {
            editor.remove(username).commit();
        }
    }
}
