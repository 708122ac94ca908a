// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.StatusBarNotificationConfig (in-process, see NIMClient).
package com.netease.nimlib.sdk;

import android.app.Activity;

public class StatusBarNotificationConfig {
    /**
     * The activity a notification opens, with NimIntent.EXTRA_NOTIFY_CONTENT; null opens the
     * package's launcher activity.
     */
    public Class<? extends Activity> notificationEntrance;
}
