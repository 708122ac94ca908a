// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.NimIntent (in-process, see NIMClient).
package com.netease.nimlib.sdk;

public class NimIntent {
    /**
     * Extra of the notification entrance intent: the received IMMessage (Serializable).
     */
    public static final String EXTRA_NOTIFY_CONTENT = "com.netease.nim.EXTRA.NOTIFY_CONTENT";
}
