// Stand-in for the NetEase NIM UIKit's com.netease.nim.uikit.api.NimUIKit (the project's customised
// kit; runs on the in-process NIM stand-in).
package com.netease.nim.uikit.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

public final class NimUIKit {
    private static Context context;
    private static Class<? extends P2PMessageActivity> p2pActivity = P2PMessageActivity.class;

    private NimUIKit() {
    }

    /**
     * Call in Application.onCreate, after NIMClient.init. p2pMessageActivity is the app's chat screen
     * (a P2PMessageActivity declared in its manifest) that startP2PSession opens.
     */
    public static void init(Context appContext, Class<? extends P2PMessageActivity> p2pMessageActivity) {
        context = appContext.getApplicationContext();
        p2pActivity = p2pMessageActivity;
    }

    public static Context getContext() {
        return context;
    }

    public static String getAccount() {
        return NIMClient.getCurrentAccount();
    }

    public static AbortableFuture<LoginInfo> login(LoginInfo loginInfo, RequestCallback<LoginInfo> callback) {
        AbortableFuture<LoginInfo> future = NIMClient.getService(AuthService.class).login(loginInfo);
        future.setCallback(callback);
        return future;
    }

    /**
     * Opens the chat with the account, with the extras "account" and "customization".
     */
    public static void startP2PSession(Context context, String account) {
        Intent intent = new Intent(context, p2pActivity);
        intent.putExtra("account", account);
        intent.putExtra("customization", NimUIKitImpl.commonP2PSessionCustomization);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
