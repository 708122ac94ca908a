/*
 * vivo push receiver on the NIM mix-push base. Every callback delegates to the base class, and a
 * new regId is also uploaded through PushUtil tagged "vivo".
 */
package com.briritix.wozhua.push;

import android.content.Context;
import android.content.Intent;

import com.netease.nimlib.sdk.mixpush.VivoPushMessageReceiver;
import com.vivo.push.model.UPSNotificationMessage;

public class MyVivoPushReceiver extends VivoPushMessageReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
        super.onNotificationMessageClicked(context, msg);
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        // The base class handles the regId first. PushUtil then drops it unless the saved ROM type
        // is "vivo" and the id differs from the last one uploaded.
        super.onReceiveRegId(context, regId);
        //上传到服务器
        PushUtil.updateToken(context,regId,"vivo");
    }
}
