// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.mixpush.OppoPushMessageService (an OPPO/HeyTap push
// service base). NIM would pass the message on to its cloud; the in-process stand-in has none.
package com.netease.nimlib.sdk.mixpush;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.heytap.msp.push.mode.DataMessage;

public class OppoPushMessageService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void processMessage(Context context, DataMessage message) {
    }
}
