// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.mixpush.HWPushMessageService (the Huawei
// HMS push service base). NIM would forward the token to its cloud; the in-process stand-in has none.
package com.netease.nimlib.sdk.mixpush;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.huawei.hms.push.RemoteMessage;

public class HWPushMessageService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}
