/*
 * Extends the session message list to handle avatar taps. Tapping the other party's avatar opens
 * TopicDetailActivity for that user's token, and tapping one's own avatar opens it with no token.
 */
package com.briritix.wozhua.chat;

import android.text.TextUtils;

import com.netease.nim.uikit.custom.util.AdapterUtil;
import com.netease.nim.uikit.custom.util.FriendsAvatarUtil;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.briritix.wozhua.activity.TopicDetailActivity;

import org.json.JSONObject;

public class MyMessageFragment extends com.netease.nim.uikit.business.session.fragment.MessageFragment {

    @Override
    protected void onClickLeftAvatar(IMMessage message) {
        String fromAccount = message.getFromAccount();
        JSONObject oneAllUserInfo = FriendsAvatarUtil.getInstance(getActivity()).getOneAllUserInfo(fromAccount);
        // The token comes first from the cached user info JSON, where optString gives null when
        // the key is absent; the message's remote extension is the fallback.
        String token = oneAllUserInfo.optString("my_token", null);
        if (TextUtils.isEmpty(token)) {
            token = AdapterUtil.getValueFromMap(message.getRemoteExtension(), "my_token");
        }
        // With neither source giving a token, the tap does nothing.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        TopicDetailActivity.start(getActivity(), true, false, token);
    }

    @Override
    protected void onClickRightAvatar(IMMessage message) {
        TopicDetailActivity.start(getActivity(), true, true, null);
    }
}
