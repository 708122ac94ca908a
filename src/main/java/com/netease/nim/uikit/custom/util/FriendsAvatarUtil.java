/*
 * Caches one JSON profile string per username in the private "friends_info" SharedPreferences
 * file, through a single instance created on first use. AdapterUtil writes profiles with
 * setOneAllUserInfo and reads them with getOneAllUserInfo. Every write uses commit, so it is
 * stored by the time the call returns.
 */
package com.netease.nim.uikit.custom.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsAvatarUtil {

    private static FriendsAvatarUtil friendsAvatarUtil = null;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private static final String FRIENDS_INFO = "friends_info";

    private FriendsAvatarUtil(Context context) {
        sharedPreferences = context.getSharedPreferences(FRIENDS_INFO, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    /**
     * Only the first caller's context opens the preferences; contexts passed on later calls are
     * ignored.
     */
    public static FriendsAvatarUtil getInstance(Context context) {
        if (friendsAvatarUtil == null) {
            friendsAvatarUtil = new FriendsAvatarUtil(context);
        }
        return friendsAvatarUtil;
    }

    public void removeOneJson(String username) {
        if (sharedPreferences.contains(username)) {
            editor.remove(username).commit();
        }
    }

    public void clearSp() {
        Log.e("tag", "friends_info,size=" + sharedPreferences.getAll().size());
        editor.clear().commit();
        Log.e("tag", "friends_info,size=" + sharedPreferences.getAll().size());
    }

    public void setOneAllUserInfo(String username, String jsonStr) {
        editor.putString(username, jsonStr).commit();
    }

    /**
     * Never returns null: a missing, empty or unparsable entry gives an empty JSONObject.
     */
    public JSONObject getOneAllUserInfo(String username) {
        String jsonStr = sharedPreferences.getString(username, null);
        if (TextUtils.isEmpty(jsonStr)) {
            return new JSONObject();
        }
        try {
            return new JSONObject(jsonStr);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

}
