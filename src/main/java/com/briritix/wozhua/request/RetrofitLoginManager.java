/*
 * Wraps the login-related HTTP endpoints behind one lazily created instance that holds a single
 * Retrofit client and its generated RetrofitInterface. Every public method follows the same path.
 * It takes the current time in whole seconds, derives a signature from that time and the
 * endpoint's RetrofitUrl path through sign, passes both with its own arguments to the matching
 * interface call, and enqueues it. Results come back asynchronously through a RetrofitCallBackSin
 * that receives either the converted body or the failure.
 */
package com.briritix.wozhua.request;

import com.briritix.wozhua.bean.NormalBean;
import com.briritix.wozhua.bean.OnePassLoginBean;
import com.briritix.wozhua.bean.PhoneCodeBean;
import com.briritix.wozhua.bean.UserInfoBean;
import com.briritix.wozhua.util.Md5Util;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitLoginManager {
    /**
     * Shared instance, created on the first getInstance call and returned by every later call.
     */
    private static RetrofitLoginManager retrofitLoginManager;

    private Retrofit retrofit;

    private RetrofitInterface retrofitInterface;

    private RetrofitLoginManager() {
        // The base URL is read from the wozhua.api system property when it is set, otherwise a
        // built-in default is used; Gson converts response JSON into the bean type each interface
        // method declares.
        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("wozhua.api", "https://api.service.example"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // Retrofit builds the implementation of RetrofitInterface here, so every request method
        // below goes through this one object.
        retrofitInterface = retrofit.create(RetrofitInterface.class);
    }

    /**
     * Creates the instance only when none exists yet, so all callers share one Retrofit client.
     */
    public static RetrofitLoginManager getInstance() {
        if (retrofitLoginManager == null) {
            retrofitLoginManager = new RetrofitLoginManager();
        }
        return retrofitLoginManager;
    }

    /**
     * 一键登录接口
     *
     * @param token
     * @param accessId
     * @param callBack
     */
    public void onePassLogin(String token, String accessId, final RetrofitCallBackSin<OnePassLoginBean> callBack) {
        // Dividing milliseconds by 1000 truncates to whole seconds, e.g. 1700000000999 ms becomes
        // 1700000000; the same value goes into both the signature and the request so the two stay
        // consistent.
        long timestamp =System.currentTimeMillis()/1000;
        String sign = sign(timestamp, RetrofitUrl.ONE_PASS_LOGIN);
        // enqueue returns at once; one of the two callback methods runs later on Retrofit's
        // callback executor.
        retrofitInterface.onePassLogin(timestamp,sign, token, accessId).enqueue(new Callback<OnePassLoginBean>() {
            @Override
            public void onResponse(Call<OnePassLoginBean> call, Response<OnePassLoginBean> response) {
                // Retrofit gives a null body for non-2xx responses, so the callback can receive
                // (null, null) when the server answered with an error status; callers must
                // null-check the bean even when the throwable is null.
                callBack.onResponse(response.body(),null);
            }

            @Override
            public void onFailure(Call<OnePassLoginBean> call, Throwable t) {
                // Reached on network or conversion failure; the bean is null and t carries the
                // cause.
                callBack.onResponse(null,t);
            }
        });
    }

    /**
     * 手机号登录接口
     *
     * @param phone
     * @param code
     * @param callBack
     */
    public void phoneLogin(String phone, String code, final RetrofitCallBackSin<OnePassLoginBean> callBack) {
        long timestamp =System.currentTimeMillis()/1000;
        // Same signing scheme as onePassLogin, but keyed to the PHONE_LOGIN path, so the signature
        // differs from the one-pass login even at the same second.
        String sign = sign(timestamp, RetrofitUrl.PHONE_LOGIN);
        retrofitInterface.phoneLogin(timestamp,sign, phone, code).enqueue(new Callback<OnePassLoginBean>() {
            @Override
            public void onResponse(Call<OnePassLoginBean> call, Response<OnePassLoginBean> response) {
                callBack.onResponse(response.body(),null);
            }

            @Override
            public void onFailure(Call<OnePassLoginBean> call, Throwable t) {
                callBack.onResponse(null,t);
            }
        });
    }

    /**
     * 发送验证码
     *
     * @param phone
     * @param callBack
     */
    public void sendCode(String phone, final RetrofitCallBackSin<PhoneCodeBean> callBack) {
        long timestamp =System.currentTimeMillis()/1000;
        String sign = sign(timestamp, RetrofitUrl.SEND_CODE);
        // The PhoneCodeBean result follows the same body-or-throwable convention as the login
        // calls.
        retrofitInterface.sendCode(timestamp,sign, phone).enqueue(new Callback<PhoneCodeBean>() {
            @Override
            public void onResponse(Call<PhoneCodeBean> call, Response<PhoneCodeBean> response) {
                callBack.onResponse(response.body(),null);
            }

            @Override
            public void onFailure(Call<PhoneCodeBean> call, Throwable t) {
                callBack.onResponse(null,t);
            }
        });
    }

    /**
     * @param phone
     * @param token
     * @param deviceId
     * @param nick
     */
    public void newLogin(String phone, String token, String deviceId, String nick,final RetrofitCallBackSin<UserInfoBean> callBack) {
        // icon is always empty and deviceType always android; both are fixed values here rather
        // than parameters.
        String icon = "";
        String deviceType = "android";
        long timestamp =System.currentTimeMillis()/1000;

        String sign = sign(timestamp, RetrofitUrl.NEW_LOGIN);
        // Arguments are positional, so their order must match the parameter order declared for
        // newLogin in RetrofitInterface.
        retrofitInterface.newLogin(timestamp, sign, icon, phone, token, nick, icon, deviceType, deviceId).enqueue(new Callback<UserInfoBean>() {
            @Override
            public void onResponse(Call<UserInfoBean> call, Response<UserInfoBean> response) {
                callBack.onResponse(response.body(),null);
            }

            @Override
            public void onFailure(Call<UserInfoBean> call, Throwable t) {
                callBack.onResponse(null,t);
            }
        });
    }

    public void updateToken(String id,String token, String deviceId,final RetrofitCallBackSin<NormalBean> callBack) {

        long timestamp =System.currentTimeMillis()/1000;
        String sign = sign(timestamp, RetrofitUrl.UPDATE_TOKEN);

        // Sends id, token and deviceId to the UPDATE_TOKEN endpoint; the NormalBean result follows
        // the same null-body rule as the login calls.
        retrofitInterface.updateToken(timestamp,sign,id, token, deviceId).enqueue(new Callback<NormalBean>() {
            @Override
            public void onResponse(Call<NormalBean> call, Response<NormalBean> response) {
                callBack.onResponse(response.body(),null);
            }

            @Override
            public void onFailure(Call<NormalBean> call, Throwable t) {
                callBack.onResponse(null,t);
            }
        });
    }

    /**
     * Builds the input as the constant, then the path, then the decimal timestamp, then the
     * constant again, and hands it to Md5Util.md5Decode; for timestamp 1700000000 the digits
     * 1700000000 sit right after the path. Any change to this order, the constant or the time unit
     * changes every signature produced.
     */
    private String sign(long timestamp,String path){
        return Md5Util.md5Decode("SIGN_SALT" + path + timestamp + "SIGN_SALT");
    }
}
