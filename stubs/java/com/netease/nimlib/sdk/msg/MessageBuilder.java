// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.msg.MessageBuilder (in-process, see NIMClient).
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.session.IMMessageImpl;

import java.io.File;

public class MessageBuilder {

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        return new IMMessageImpl(sessionId, sessionType, MsgTypeEnum.text, text, null);
    }

    /**
     * Unlike NIM, which uploads the file when the message is sent, this keeps only the local
     * file's path, name and size.
     */
    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum sessionType, File file, String displayName) {
        return new IMMessageImpl(sessionId, sessionType, MsgTypeEnum.image, "", IMMessageImpl.fileAttachment(file, displayName).toString());
    }

    public static IMMessage createVideoMessage(String sessionId, SessionTypeEnum sessionType, File file, long duration,
                                               int width, int height, String displayName) {
        return new IMMessageImpl(sessionId, sessionType, MsgTypeEnum.video, "",
                IMMessageImpl.videoAttachment(file, duration, width, height, displayName).toString());
    }
}
