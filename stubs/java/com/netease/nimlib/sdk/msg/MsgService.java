// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.msg.MsgService (in-process, see NIMClient).
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.session.NimCore;

import java.util.List;

public class MsgService {
    /**
     * Stores the message (process-wide) and hands it to the receive observers of the recipient
     * while the recipient is logged in. Not sent when nobody is logged in.
     */
    public void sendMessage(IMMessage message, boolean resend) {
        NimCore.sendMessage(message, resend);
    }

    /**
     * The current account's conversations, newest first, each with its last message.
     */
    public List<RecentContact> queryRecentContactsBlock() {
        return NimCore.queryRecentContacts();
    }

    /**
     * The current account's messages in one conversation, oldest first.
     */
    public List<IMMessage> queryMessageListBySessionBlock(String sessionId, SessionTypeEnum sessionType) {
        return NimCore.queryMessages(sessionId, sessionType);
    }

    /**
     * The conversation on screen (null for none): its incoming messages raise no notification and
     * are read; its unread count drops to 0.
     */
    public void setChattingAccount(String sessionId, SessionTypeEnum sessionType) {
        // sessionType is ignored here, unlike the SDK, which keys the chatting session on both id
        // and type.
        NimCore.setChattingAccount(sessionId);
    }
}
