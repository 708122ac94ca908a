// Stand-in for Huawei HMS Push's com.huawei.hms.push.RemoteMessage (a received push message).
package com.huawei.hms.push;

public class RemoteMessage {
}
