// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.mixpush.VivoPushMessageReceiver (the vivo
// push receiver base). NIM would forward the regId to its cloud; the in-process stand-in has none.
package com.netease.nimlib.sdk.mixpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;

public class VivoPushMessageReceiver extends BroadcastReceiver {

    /**
     * Empty: the callbacks below never run, unlike vivo's base, which dispatches to them.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
    }

    public void onReceiveRegId(Context context, String regId) {
    }
}
