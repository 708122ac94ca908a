// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder (in-process, see NIMClient).
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.session.ChatRoomMessageImpl;

import java.io.File;

public class ChatRoomMessageBuilder {

    /**
     * Unlike NIM, which uploads the file on send, this records only the local path, name and size.
     */
    public static ChatRoomMessage createChatRoomImageMessage(String roomId, File file, String displayName) {
        return new ChatRoomMessageImpl(roomId, MsgTypeEnum.image, "", ChatRoomMessageImpl.fileAttachment(file, displayName).toString());
    }

    public static ChatRoomMessage createChatRoomVideoMessage(String roomId, File file, long duration, int width, int height,
                                                             String displayName) {
        return new ChatRoomMessageImpl(roomId, MsgTypeEnum.video, "",
                ChatRoomMessageImpl.videoAttachment(file, duration, width, height, displayName).toString());
    }
}
