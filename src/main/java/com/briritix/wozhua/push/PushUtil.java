/*
 * Central gate for uploading a push token. Callers pass the token with a ROM tag, and it is sent
 * to the server only when every check passes. After a successful reply the token is cached in
 * preferences, so the same token is not sent twice.
 */
package com.briritix.wozhua.push;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.msp.push.HeytapPushManager;
import com.briritix.wozhua.bean.UserInfoBean;
import com.briritix.wozhua.request.RetrofitLoginManager;
import com.briritix.wozhua.util.SpUtil;

public class PushUtil {
    public static void updateToken(Context context,String token,String device){
        if(context == null ){
            return;
        }
        if(TextUtils.isEmpty(token)){
            return;
        }
        if(TextUtils.isEmpty(device)){
            return;
        }
        // Only the tag that matches the saved device_rom_type is accepted. With nothing saved, the
        // default unknown_rom_type matches none of the callers' tags, so every upload is dropped.
        String savedDevice = SpUtil.getInstance(context).getStringValue("device_rom_type","unknown_rom_type");
        if(!device.equals(savedDevice)){
            return;
        }
        //拿之前存过的token，和这次的作对比，如果一样，则证明上传过
        String oldToken = SpUtil.getInstance(context).getStringValue("device_token",null);
        if(!TextUtils.isEmpty(oldToken) && oldToken.equals(token)){
            return;
        }
        UserInfoBean.DataBean dataBean = SpUtil.getInstance(context).getUserInfo();
        if(dataBean == null){
            //没有这个人，就不更新token
            return;
        }
        int userid = dataBean.getUserid();
        // A user id of 0 is treated as no logged-in user.
        if(userid == 0){
            return;
        }
        RetrofitLoginManager.getInstance().updateToken(String.valueOf(userid), token, device, (bean, error) -> {
            if(bean != null && bean.isStatus()){
                // Cached only after the server reports success, so a failed upload is tried again
                // the next time this token arrives.
                SpUtil.getInstance(context).setStringValue("device_token",token);
            }
        });
    }

    //手动获取OPPO的token并更新
    public static void updateOppoToken(Context context){
        // Reads the OPPO register id from HeytapPushManager on demand instead of waiting for a
        // callback.
        updateToken(context,HeytapPushManager.getRegisterID(),"oppo");
    }
}
