/*
 * Second OPPO push service, built on a different NIM base class; it too only forwards data
 * messages to that base.
 */
package com.briritix.wozhua.push;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.netease.nimlib.sdk.mixpush.OppoPushMessageService;

/**
 * 说明：OPPO推送
 */
public class MyOppoPushService extends OppoPushMessageService {

    @Override
    public void processMessage(Context context, DataMessage message) {
        super.processMessage(context, message);
    }
}
