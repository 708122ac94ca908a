// Stand-in for OPPO/HeyTap push's com.heytap.msp.push.HeytapPushManager: hands out a register id made
// for this device.
package com.heytap.msp.push;

import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class HeytapPushManager {

    public static String getRegisterID() {
        String seed = "heytap:" + Build.MANUFACTURER + ":" + Build.MODEL + ":" + Build.FINGERPRINT;
        // Made locally; HeyTap's id comes from its servers.
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }
}
