// Stand-in internals for the NetEase NIM SDK: the message object behind ChatRoomMessage (in-process, see NIMClient).
package com.netease.nimlib.session;

import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class ChatRoomMessageImpl extends IMMessageImpl implements ChatRoomMessage {

    public ChatRoomMessageImpl(String roomId, MsgTypeEnum msgType, String content, String attachStr) {
        super(roomId, SessionTypeEnum.ChatRoom, msgType, content, attachStr);
    }
}
