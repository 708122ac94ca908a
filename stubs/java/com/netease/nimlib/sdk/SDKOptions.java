// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.SDKOptions (in-process, see NIMClient).
package com.netease.nimlib.sdk;

public class SDKOptions {
    /**
     * When set, received messages show a status bar notification (switchable with
     * NIMClient.toggleNotification).
     */
    public StatusBarNotificationConfig statusBarNotificationConfig;
}
