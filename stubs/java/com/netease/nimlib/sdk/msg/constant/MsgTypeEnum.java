// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.msg.constant.MsgTypeEnum (in-process, see NIMClient).
package com.netease.nimlib.sdk.msg.constant;

/**
 * Only four types, unlike the SDK's MsgTypeEnum, which also has file, location, tip and custom.
 */
public enum MsgTypeEnum {
    text,
    image,
    audio,
    video
}
