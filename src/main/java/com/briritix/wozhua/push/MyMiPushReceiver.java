/*
 * Xiaomi push receiver built on the NIM mix-push base. The arrival and click callbacks only
 * delegate to it, and the first argument of the registration result is uploaded as the "mi" token.
 */
package com.briritix.wozhua.push;

import android.content.Context;

import com.netease.nimlib.sdk.mixpush.MiPushMessageReceiver;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.List;

public class MyMiPushReceiver extends MiPushMessageReceiver {


    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        super.onNotificationMessageArrived(context, message);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        super.onNotificationMessageClicked(context, message);
    }

    //获取Token
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        super.onReceiveRegisterResult(context, message);
        List<String> commandArguments = message.getCommandArguments();
        // The regId is the first command argument. A null or empty list gives null, which
        // PushUtil.updateToken rejects as an empty token, so nothing is sent.
        String regId = ((commandArguments != null && commandArguments.size() > 0) ? commandArguments.get(0) : null);
        //把token更新到服务器
        PushUtil.updateToken(context,regId,"mi");
    }
}
