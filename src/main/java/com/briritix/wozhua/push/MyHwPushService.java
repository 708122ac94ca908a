/*
 * Receives HMS push callbacks through the NIM mix-push base service. A fresh token goes to
 * PushUtil tagged "huawei"; incoming messages are only logged after the base class handles them.
 */
package com.briritix.wozhua.push;

import android.util.Log;

import com.huawei.hms.push.RemoteMessage;
import com.netease.nimlib.sdk.mixpush.HWPushMessageService;
import com.briritix.wozhua.app.PMApp;

/**
 * 说明：华为
 */
public class MyHwPushService extends HWPushMessageService {

    /**
     * 收到新token时回调
     *
     * @param token
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.e("tag","onNewToken=" + token);
        //在这里上传token并走接口去服务器更新
        if(PMApp.getAppContext() != null){
            // Skipped while the application context is null; this token is then not uploaded from
            // here.
            PushUtil.updateToken(PMApp.getAppContext(),token,"huawei");
        }
    }
    /**
     * //收到消息通知时回调
     * @param remoteMessage
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.e("tag","hw onMessageReceived");
    }

}
