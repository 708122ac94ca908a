/*
 * Detects a Huawei EMUI phone and, if it finds one, fetches the HMS push token on a background
 * thread and passes it to PushUtil.updateToken tagged "huawei". Detection needs two things: the
 * HMS client class must load, and the system property ro.build.version.emui, read by reflection on
 * android.os.SystemProperties, must be non-empty. Any exception along the way is swallowed, so on
 * other phones the call does nothing.
 */
package com.briritix.wozhua.push;

import android.app.Activity;
import android.text.TextUtils;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;

import java.lang.reflect.Method;

/**
 * 说明：HMS推送，华为手机
 */
public class HMSPushHelper {
    private static HMSPushHelper instance;
    private static final String TAG = "tag";
    private HMSPushHelper(){

    }

    /**
     * Creates the shared helper lazily on the first call; the helper keeps no state of its own.
     */
    public static HMSPushHelper getInstance(){
        if(instance == null){
            instance = new HMSPushHelper();
        }
        return instance;
    }

    /**
     * 获取Token
     * @param activity
     */
    public void getHMSToken(final Activity activity) {
        try {
            Class<?> clientClass = Class.forName("com.huawei.hms.api.HuaweiApiClient");
            if (clientClass != null) {
                // 检测华为
                Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
                Method method = systemPropertiesClass.getDeclaredMethod("get", String.class);
                // SystemProperties.get is static, so invoke ignores the receiver passed here. An
                // empty or missing value means a non-EMUI ROM, and nothing more happens.
                String romName = (String) method.invoke(systemPropertiesClass, "ro.build.version.emui");
                if (!TextUtils.isEmpty(romName)) {
                    //初始化华为
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                //1.获取并上传token
                                AGConnectServicesConfig config = AGConnectServicesConfig.fromContext(activity);
                                String appId = config.getString("client/app_id");
                                // The app id comes from the AppGallery Connect config bundled with
                                // the app. An ApiException from either call is dropped, so no
                                // token is uploaded on this run.
                                String token = HmsInstanceId.getInstance(activity).getToken(appId, "HCM");

                                if (token != null && !token.equals("")) {
                                    PushUtil.updateToken(activity, token, "huawei");
                                }
                            } catch (ApiException e2) {
                                //获取失败时不处理
                            }
                        }
                    }.start();
                }
            }
        } catch (Exception ex) {
            //非华为环境，忽略
        }
    }
}
