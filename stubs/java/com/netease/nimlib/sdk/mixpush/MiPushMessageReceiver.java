// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.mixpush.MiPushMessageReceiver (the Xiaomi
// push receiver base). NIM would forward the registration to its cloud; the in-process stand-in has none.
package com.netease.nimlib.sdk.mixpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

public class MiPushMessageReceiver extends BroadcastReceiver {

    /**
     * Empty: the callbacks below never run, unlike Xiaomi's base, which dispatches to them.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
