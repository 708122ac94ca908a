// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.NIMClient. The served SDK needs native
// libraries and the NetEase cloud; this one works in-process (state in com.netease.nimlib.session.NimCore).
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.SystemMessageService;
import com.netease.nimlib.session.NimCore;

import java.util.HashMap;
import java.util.Map;

public class NIMClient {
    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put(AuthService.class, new AuthService());
        SERVICES.put(AuthServiceObserver.class, new AuthServiceObserver());
        SERVICES.put(MsgService.class, new MsgService());
        SERVICES.put(MsgServiceObserve.class, new MsgServiceObserve());
        SERVICES.put(SystemMessageService.class, new SystemMessageService());
        SERVICES.put(MixPushService.class, new MixPushService());
    }

    /**
     * Call once in Application.onCreate. Starts the client afresh (no login, no observers); a
     * non-null loginInfo logs in at once (auto-login). Stored messages are kept: they play the
     * cloud's history.
     */
    public static void init(Context context, LoginInfo loginInfo, SDKOptions options) {
        NimCore.init(context, loginInfo, options);
    }

    public static <T> T getService(Class<T> clazz) {
        return clazz.cast(SERVICES.get(clazz));
    }

    public static void toggleNotification(boolean on) {
        NimCore.setNotificationEnabled(on);
    }

    /**
     * The account of the latest login, or null when logged out.
     */
    public static String getCurrentAccount() {
        return NimCore.getCurrentAccount();
    }
}
