// Stand-in internals for the NetEase NIM SDK: the message object behind IMMessage (in-process, see NIMClient).
package com.netease.nimlib.session;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class IMMessageImpl implements IMMessage {
    private final String uuid;
    private String sessionId;
    private final SessionTypeEnum sessionType;
    private String fromAccount;
    private final MsgTypeEnum msgType;
    private final String content;
    private final String attachStr;
    private long time;
    private HashMap<String, Object> remoteExtension;

    public IMMessageImpl(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum msgType, String content, String attachStr) {
        this.uuid = UUID.randomUUID().toString();
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.fromAccount = NimCore.getCurrentAccount();
        this.msgType = msgType;
        this.content = content;
        this.attachStr = attachStr;
        this.time = System.currentTimeMillis();
    }

    private IMMessageImpl(IMMessageImpl source) {
        this.uuid = source.uuid;
        this.sessionId = source.sessionId;
        this.sessionType = source.sessionType;
        this.fromAccount = source.fromAccount;
        this.msgType = source.msgType;
        this.content = source.content;
        this.attachStr = source.attachStr;
        this.time = source.time;
        this.remoteExtension = source.remoteExtension;
    }

    /**
     * Unlike NIM's file attachments, which after upload also carry a URL and a checksum, this JSON
     * records only the local path, the display name and the file length.
     */
    public static JSONObject fileAttachment(File file, String displayName) {
        JSONObject attach = new JSONObject();
        try {
            attach.put("path", file.getAbsolutePath());
            attach.put("name", displayName);
            attach.put("size", file.length());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return attach;
    }

    /** A file attachment that also carries a video's duration and size. */
    public static JSONObject videoAttachment(File file, long duration, int width, int height, String displayName) {
        JSONObject attach = fileAttachment(file, displayName);
        try {
            attach.put("dur", duration);
            attach.put("w", width);
            attach.put("h", height);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return attach;
    }

    /**
     * The same message as its P2P recipient holds it: the session is the sender's account.
     */
    IMMessageImpl forReceiver() {
        IMMessageImpl copy = new IMMessageImpl(this);
        copy.sessionId = fromAccount;
        return copy;
    }

    void setFromAccount(String fromAccount) {
        this.fromAccount = fromAccount;
    }

    void setTime(long time) {
        this.time = time;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    @Override
    public String getFromAccount() {
        return fromAccount;
    }

    @Override
    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public String getAttachStr() {
        return attachStr;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public void setRemoteExtension(Map<String, Object> remoteExtension) {
        this.remoteExtension = remoteExtension == null ? null : new HashMap<>(remoteExtension);
    }

    @Override
    public Map<String, Object> getRemoteExtension() {
        return remoteExtension;
    }
}
