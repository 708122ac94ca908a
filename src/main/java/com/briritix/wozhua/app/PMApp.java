/*
 * Runs once per process: it keeps the application context in a static field, then sets up the chat
 * SDK and its UI kit.
 */
package com.briritix.wozhua.app;

import android.app.Application;
import android.content.Context;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.briritix.wozhua.activity.MainActivity;
import com.briritix.wozhua.chat.MyP2PMessageActivity;

/**
 * The Application: sets up the chat SDK (notifications open MainActivity, which opens the chat named
 * in their extra) and its kit, whose P2P screen is MyP2PMessageActivity. The saved login is logged in
 * by SelectLoginActivity.
 */
public class PMApp extends Application {

    /**
     * Null until onCreate runs; getAppContext hands it to code that has no Context of its own.
     */
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        SDKOptions options = new SDKOptions();
        // The notification config must exist before notificationEntrance is set on it, and options
        // must be complete before NIMClient.init reads them.
        options.statusBarNotificationConfig = new StatusBarNotificationConfig();
        options.statusBarNotificationConfig.notificationEntrance = MainActivity.class;
        NIMClient.init(this, null, options);
        NimUIKit.init(this, MyP2PMessageActivity.class);
    }
}
