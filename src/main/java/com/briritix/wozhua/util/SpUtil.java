/*
 * Wraps one private SharedPreferences file, named by USER_INFO, behind a lazily created shared
 * instance. Callers get the instance with getInstance, then read typed values with a default or
 * write them under the public key constants. Every write goes through the same editor and is
 * committed at once. getUserInfo turns the JSON string stored under USER_DATA back into a user
 * data object with Gson.
 */
package com.briritix.wozhua.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.briritix.wozhua.bean.UserInfoBean;

public class SpUtil {

    public static final String IS_LOGIN = "is_login";   //是否登录过
    public static final String USER_DATA = "user_data";
    public static final String DEVICE_TOKEN = "device_token";
    public static final String AVATAR_PATH = "avatar_path";
    public static final String AVATAR_NET = "avatar_net";
    public static final String OPEN_MATCH = "open_match";
    public static final String OPEN_COMMUNITY = "open_community";
    public static final String OPEN_CHAT = "open_chat";
    public static final String DEVICE_ROM_TYPE = "device_rom_type";
    public static final String MATCH_VIDEO_PATH = "match_video_path";   //比赛视频路径
    public static final String IS_AUTO_SEND_AUDIO_MSG = "is_auto_send_audio_msg";   //是否自动发送语音消息
    public static final String IS_AUTO_PLAY_AUDIO_MSG = "is_auto_play_audio_msg"; //是否自动播放语音消息
    public static final String OPPO = "oppo";
    public static final String VIVO = "vivo";
    public static final String XIAO_MI = "mi";
    public static final String HUA_WEI = "huawei";
    public static final String UNKNOWN_ROM_TYPE = "unknown_rom_type";

    /**
     * Name of the preferences file itself, not a key inside it.
     */
    private static final String USER_INFO = "user_info";

    /**
     * Set on the first getInstance call and never reset by this class.
     */
    private static SpUtil spUtil;

    private SharedPreferences sharedPreferences;
    /**
     * One editor is reused for all writes; each setter commits right after its put, so no pending
     * change is left over for the next caller.
     */
    private SharedPreferences.Editor editor;
    private Context context;

    private SpUtil(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    /**
     * Only the context passed on the first call is used; later contexts are ignored because the
     * instance already exists.
     */
    public static SpUtil getInstance(Context context) {
        if (null == spUtil) {
            spUtil = new SpUtil(context);
        }
        return spUtil;
    }


    public void clearSp() {
        Log.e("tag",USER_INFO+"="+sharedPreferences.getAll().keySet().toString());
        // Removes every key in the file, the login flag and stored user data included; commit
        // writes synchronously, so the second log line shows the emptied key set.
        editor.clear().commit();
        Log.e("tag",USER_INFO+"="+sharedPreferences.getAll().keySet().toString());

    }

    public boolean getBooleanValue(String key, boolean defaultval) {
        return sharedPreferences.getBoolean(key, defaultval);
    }

    public void changeBooleanValue(String key, boolean value) {
        editor.putBoolean(key, value).commit();
    }

    public String getStringValue(String key, String defaultval) {
        return sharedPreferences.getString(key, defaultval);
    }

    public void setStringValue(String key, String value) {
        editor.putString(key, value).commit();
    }

    public int getIntValue(String key, int defaultval) {
        return sharedPreferences.getInt(key, defaultval);
    }

    public void setIntValue(String key, int value) {
        editor.putInt(key, value).commit();
    }


    /**
     * Returns null when nothing, or an empty string, is stored under USER_DATA; otherwise the
     * stored JSON must match the data bean's shape for Gson to map it.
     */
    public UserInfoBean.DataBean getUserInfo() {
        String userInfo = getStringValue(USER_DATA, null);
        if (!TextUtils.isEmpty(userInfo)) {
            return new Gson().fromJson(userInfo, UserInfoBean.DataBean.class);
        } else
            return null;
    }
}
