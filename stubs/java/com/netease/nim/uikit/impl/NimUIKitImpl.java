// Stand-in for the NetEase NIM UIKit's com.netease.nim.uikit.impl.NimUIKitImpl (the project's
// customised kit; runs on the in-process NIM stand-in).
package com.netease.nim.uikit.impl;

import android.content.Context;
import android.text.TextUtils;

import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.custom.util.AdapterUtil;
import com.netease.nim.uikit.custom.util.FriendsAvatarUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public final class NimUIKitImpl {
    public static SessionCustomization commonP2PSessionCustomization = new SessionCustomization();

    private NimUIKitImpl() {
    }

    /**
     * The nickname in the profile ("from") of the account's latest message to the current account,
     * else the one cached for the account (from the profiles that messages carry), else the account.
     */
    public static String getDisplayName(Context context, String account) {
        List<IMMessage> messages = NIMClient.getService(MsgService.class).queryMessageListBySessionBlock(account, SessionTypeEnum.P2P);
        for (int i = messages.size() - 1; i >= 0; i--) {
            String nickname = account.equals(messages.get(i).getFromAccount()) ? AdapterUtil.getValueFromMap(messages.get(i).getRemoteExtension(), "nickname") : null;
            if (!TextUtils.isEmpty(nickname)) {
                return nickname;
            }
        }
        String nickname = FriendsAvatarUtil.getInstance(context).getOneAllUserInfo(account).optString("nickname");
        return TextUtils.isEmpty(nickname) ? account : nickname;
    }

    /**
     * What a list shows for a message: the text, or a label for media.
     */
    public static String getDigest(Context context, MsgTypeEnum type, String content) {
        if (type == MsgTypeEnum.image) {
            return context.getString(R.string.nim_digest_image);
        } else if (type == MsgTypeEnum.video) {
            return context.getString(R.string.nim_digest_video);
        } else if (type == MsgTypeEnum.audio) {
            return context.getString(R.string.nim_digest_audio);
        }
        return content;
    }
}
