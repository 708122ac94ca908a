// Stand-in for Xiaomi push's com.xiaomi.mipush.sdk.MiPushMessage (a received push message).
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
}
