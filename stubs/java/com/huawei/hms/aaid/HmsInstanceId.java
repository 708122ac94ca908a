// Stand-in for Huawei HMS's com.huawei.hms.aaid.HmsInstanceId: hands out a push token made for this
// device, app and HMS app id.
package com.huawei.hms.aaid;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.hms.common.ApiException;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class HmsInstanceId {
    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context.getApplicationContext();
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    /**
     * Blocking in HMS; here immediate. Fails without an app id.
     */
    public String getToken(String appId, String scope) throws ApiException {
        if (TextUtils.isEmpty(appId)) {
            throw new ApiException("missing app id");
        }
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = "hms:" + appId + ":" + scope + ":" + context.getPackageName() + ":" + device;
        // Same token on every call for these inputs; HMS issues tokens from its servers.
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }
}
