// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.auth.AuthServiceObserver (in-process, see NIMClient).
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.session.NimCore;

public class AuthServiceObserver {
    /**
     * The observer follows the login current when it registers (or, if none, the next login, and
     * then gets LOGINED): UNLOGIN on its logout, KICKOUT when the same account logs in again.
     */
    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        NimCore.observeOnlineStatus(observer, register);
    }
}
