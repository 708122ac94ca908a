/*
 * OPPO push service built on a NIM base service; processMessage only passes data messages to the
 * base class.
 */
package com.briritix.wozhua.push;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.netease.nimlib.sdk.mixpush.OppoAppPushMessageService;

/**
 * 说明：oppo通知服务
 */
public class MyOppoAppPushService extends OppoAppPushMessageService {
    @Override
    public void processMessage(Context context, DataMessage message) {
        super.processMessage(context, message);
    }
}
