/*
 * Bridges locally cached user profiles and the nested maps exchanged with a peer. getRemoteMap
 * builds a map with a "to" entry from the friend cache in FriendsAvatarUtil and a "from" entry
 * from the user's own data in SpUtil. Both entries are flattened by formatJsonToMap, which drops
 * any "token" key. parseMap goes the other way and saves a received "from" entry into the friend
 * cache under its username, and getValueFromMap reads single fields from that same "from" entry.
 */
package com.netease.nim.uikit.custom.util;

import android.content.Context;
import android.text.TextUtils;

import com.netease.nim.uikit.api.NimUIKit;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterUtil {

    /**
     * Returns null if a JSON step throws, for example when the stored own-user string is not valid
     * JSON; otherwise both entries are present, each falling back to a one-field object holding
     * only a username.
     */
    public static Map<String, Object> getRemoteMap(String username, String token, Context context) {
        FriendsAvatarUtil friendsAvatarUtil = FriendsAvatarUtil.getInstance(context);
        try {
            JSONObject toJSONObject = friendsAvatarUtil.getOneAllUserInfo(username);
            // getOneAllUserInfo returns an empty object when nothing is stored
            if (toJSONObject == null || toJSONObject.length() == 0) {
                toJSONObject = new JSONObject();
                toJSONObject.put("username", username);
            }
            JSONObject fromJSONObject;
            String result = SpUtil.getInstance(context).getStringValue(SpUtil.USER_DATA, "");
            if (!TextUtils.isEmpty(result)) {
                fromJSONObject = new JSONObject(result);
            } else {
                fromJSONObject = new JSONObject();
                // The fallback sender object stores the token argument under the "username" key,
                // not the username argument.
                fromJSONObject.put("username", token);
            }
            Map<String, Object> toMap = formatJsonToMap(toJSONObject);
            Map<String, Object> fromMap = formatJsonToMap(fromJSONObject);
            Map<String, Object> map = new HashMap<>();
            map.put("to", toMap);
            map.put("from", fromMap);
            return map;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Map<String, Object> formatJsonToMap(JSONObject object) {
        Map<String, Object> map = new HashMap<>();
        try {
            // The key is removed from the caller's JSONObject itself, so the object passed in is
            // changed as well as left out of the returned map.
            if (object.has("token")) {
                object.remove("token");
            }
            Iterator<String> iterator = object.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = object.get(key);
                map.put(key, value);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    public static void parseMap(Map<String, Object> map) {
        if (map == null) {
            return;
        }
        if (!map.containsKey("from")){
            return;
        }
        Map<String, Object> fromMap = (Map<String, Object>) map.get("from");
        if (!fromMap.containsKey("username")) {
            return;
        }
        String username = (String) fromMap.get("username");
        Set<String> fromKeySet = fromMap.keySet();

        JSONObject fromJSONObject = new JSONObject();
        try {
            for (String fromKey : fromKeySet) {
                fromJSONObject.put(fromKey, fromMap.get(fromKey));
            }
            // Overwrites any cached profile for this username with the whole "from" map, so a
            // later getRemoteMap for that user returns these fields as its "to" entry.
            FriendsAvatarUtil.getInstance(NimUIKit.getContext()).setOneAllUserInfo(username, fromJSONObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String getValueFromMap(Map<String, Object> map, String key) {
        if (map == null || key == null) {
            return null;
        }
        if (!map.containsKey("from")) {
            return null;
        }
        Map<String, Object> fromMap = (Map<String, Object>) map.get("from");
        Set<String> fromKeySet = fromMap.keySet();
        // The scan gives the same result as fromMap.get(key); the value is cast to String, so a
        // value held as a number throws ClassCastException.
        for (String fromKey : fromKeySet) {
            if (fromKey.equals(key)) {
                return (String) fromMap.get(fromKey);
            }
        }
        return null;
    }
}
