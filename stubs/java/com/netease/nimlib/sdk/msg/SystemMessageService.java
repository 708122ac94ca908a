// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.msg.SystemMessageService (in-process, see NIMClient).
package com.netease.nimlib.sdk.msg;

public class SystemMessageService {
    /**
     * System messages are friend requests and team invitations; the in-process stand-in has no
     * friend or team service, so there are none to clear.
     */
    public void clearSystemMessages() {
    }
}
