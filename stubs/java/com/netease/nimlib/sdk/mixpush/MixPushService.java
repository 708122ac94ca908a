// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.mixpush.MixPushService (in-process, see NIMClient).
package com.netease.nimlib.sdk.mixpush;

public class MixPushService {
    /**
     * Mix push carries messages through the phone vendor's push while the app is not running. The
     * in-process stand-in has no such state (messages reach a running app only, shown as status
     * bar notifications, see NIMClient.toggleNotification), so the switch has nothing to change.
     */
    public void enable(boolean enable) {
    }
}
