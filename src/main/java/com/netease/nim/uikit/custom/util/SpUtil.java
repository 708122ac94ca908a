/*
 * Keeps app settings and the cached user profile in the private SharedPreferences file
 * "user_info", reached through one lazily created instance. Callers pass the key constants to
 * typed getters, which fall back to the given default, and to setters, which write through a
 * shared editor and commit synchronously. getUserInfo reads the JSON string stored under USER_DATA
 * and parses it into a profile object with Gson.
 */
package com.netease.nim.uikit.custom.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.netease.nim.uikit.custom.UserInfoBean;

public class SpUtil {

    private static final String USER_INFO = "user_info";
    public static final String IS_LOGIN = "is_login";
    public static final String AVATAR_NET = "avatar_net";
    public static final String AVATAR_PATH = "avatar_path";
    public static final String DEVICE_TYPE = "device_type";
    public static final String IS_AUTO_PLAY_AUDIO_MSG = "is_auto_play_audio_msg";
    public static final String IS_AUTO_SEND_AUDIO_MSG = "is_auto_send_audio_msg";
    public static final String IS_SHOW_AUTO_PLAY_DIALOG = "is_show_auto_dialog";
    public static final String IS_SHOW_AUTO_SEND_DIALOG = "is_show_auto_send_dialog";
    public static final String HUW_WEI = "huw_wei";

    public static final String MATCH_VIDEO_PATH = "match_video_path";
    public static final String OPEN_MATCH = "open_match";


    public static  final String USER_DATA ="user_data";

    public static final String UNKNOWN_TYPE = "unknown_type";

    private static SpUtil spUtil;
    private SharedPreferences sharedPreferences;
    /**
     * One editor is shared by all setters, and each setter commits synchronously before returning.
     */
    private SharedPreferences.Editor editor;

    private SpUtil(Context context) {
        sharedPreferences = context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    /**
     * Only the first caller's context is used to open the preferences file; every later call
     * returns that same instance, whatever context it passes.
     */
    public static SpUtil getInstance(Context context) {
        if (spUtil == null) {
            spUtil = new SpUtil(context);
        }
        return spUtil;
    }

    public boolean getBooleanValue(String key, boolean defValue) {
        return sharedPreferences.getBoolean(key, defValue);
    }

    public void changeBooleanValue(String key, boolean value) {
        editor.putBoolean(key, value).commit();
    }

    public String getStringValue(String key, String defValue) {
        return sharedPreferences.getString(key, defValue);
    }

    public void setStringValue(String key, String value) {
        editor.putString(key, value).commit();
    }

    public int getIntValue(String key, int defValue) {
        return sharedPreferences.getInt(key, defValue);
    }

    public void setIntValue(String key, int value) {
        editor.putInt(key, value).commit();
    }

    /**
     * Returns null when nothing or an empty string is stored under USER_DATA; otherwise Gson
     * parses the text and throws on malformed JSON.
     */
    public UserInfoBean.DataBean getUserInfo() {
        String userData = getStringValue(USER_DATA, null);
        if (!TextUtils.isEmpty(userData)) {
            return new Gson().fromJson(userData, UserInfoBean.DataBean.class);
        }
        return null;
    }
}
