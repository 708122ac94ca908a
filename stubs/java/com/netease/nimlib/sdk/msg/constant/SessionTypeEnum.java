// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.msg.constant.SessionTypeEnum (in-process, see NIMClient).
package com.netease.nimlib.sdk.msg.constant;

/**
 * Only two types, unlike the SDK's SessionTypeEnum, which also has Team and System.
 */
public enum SessionTypeEnum {
    P2P,
    ChatRoom
}
