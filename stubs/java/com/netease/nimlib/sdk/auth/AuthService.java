// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.auth.AuthService (in-process, see NIMClient).
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.session.NimCore;

public class AuthService {
    /**
     * Logs the account in. A login of an account that is already logged in ends that earlier
     * login: its online-status observers get StatusCode.KICKOUT. Fails with code 302 when the
     * account or token is empty.
     */
    public AbortableFuture<LoginInfo> login(LoginInfo info) {
        return NimCore.login(info);
    }

    /**
     * Logs out the current login.
     */
    public void logout() {
        NimCore.logout();
    }
}
