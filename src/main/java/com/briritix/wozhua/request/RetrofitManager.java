/*
 * Runs the profile, matching and image-upload requests over its own lazily created Retrofit
 * client, built the same way as the login client. Each call stamps the request with the time in
 * whole seconds and a signature that sign derives from that time and the endpoint path. Plain
 * calls send these as ordinary arguments. The two image uploads first compress a bitmap into a
 * cache file, then send time, signature and user id as text/plain multipart parts alongside the
 * file part. Most results reach a RetrofitCallback through onSuccess or onFailure, while
 * getUserInfo and updateOnline discard theirs.
 */
package com.briritix.wozhua.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.netease.nim.uikit.common.util.media.ImageUtil;
import com.briritix.wozhua.bean.OpenMatchBean;
import com.briritix.wozhua.bean.UpLoadAvatar;
import com.briritix.wozhua.bean.UploadNick;
import com.briritix.wozhua.bean.UserInfoBean;
import com.briritix.wozhua.util.MBitmapUtil;
import com.briritix.wozhua.util.Md5Util;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitManager {
    /**
     * Single shared instance, created by getInstance on first use.
     */
    private static RetrofitManager retrofitManager;

    private Retrofit retrofit;

    private RetrofitInterface retrofitInterface;

    private RetrofitManager() {
        // Base URL comes from the wozhua.api system property or a built-in default; Gson maps
        // response JSON to the bean types.
        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("wozhua.api", "https://api.service.example"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        retrofitInterface = retrofit.create(RetrofitInterface.class);
    }

    /**
     * Returns the shared instance, creating it only on the first call.
     */
    public static RetrofitManager getInstance() {
        if (retrofitManager == null) {
            retrofitManager = new RetrofitManager();
        }
        return retrofitManager;
    }
    /**
     * Sends a signed user-info request, but both callback bodies are empty, so neither the
     * UserInfoBean nor any error reaches the caller.
     */
    public void getUserInfo(String userId){

        long timestamp =System.currentTimeMillis()/1000;
        String sign = sign(timestamp, RetrofitUrl.USER_INFO);


        retrofitInterface.getUserInfo(timestamp,sign,userId).enqueue(new Callback<UserInfoBean>() {
            @Override
            public void onResponse(Call<UserInfoBean> call, Response<UserInfoBean> response) {

            }

            @Override
            public void onFailure(Call<UserInfoBean> call, Throwable t) {

            }
        });
    }


    /**
     * 上传宠物头像
     *
     * @param userId
     * @param bitmap
     * @param callback
     */
    public void postPetPhoto(Context context, String userId, Bitmap bitmap, final RetrofitCallback<JSONObject> callback) {
        // A null bitmap fails immediately and synchronously, before any timestamp is taken or
        // request is built.
        if (bitmap == null) {
            callback.onFailure();
        } else {
            long timestamp =System.currentTimeMillis()/1000;
            String sign = sign(timestamp, RetrofitUrl.PET_PHOTO);

            // In a multipart request each field is its own part, so time, signature and user id
            // are wrapped as text/plain bodies, with the timestamp sent as its decimal string.
            RequestBody sign_body = RequestBody.create(MediaType.parse("text/plain"),sign);
            RequestBody time_body = RequestBody.create(MediaType.parse("text/plain"),String.valueOf(timestamp));
            RequestBody userId_body = RequestBody.create(MediaType.parse("text/plain"),userId);
            // Writes a compressed copy of the bitmap into the directory from
            // getExternalCacheMatchPath, calling compressImage with 300; a null or missing file is
            // treated as failure.
            File compressImageFile = MBitmapUtil.compressImage(MBitmapUtil.getExternalCacheMatchPath(context), bitmap, 300); // 压缩图片
            if (compressImageFile == null || !compressImageFile.exists()) {
                callback.onFailure();
            } else {
                RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), compressImageFile);
                // The image is attached under the form field photos, using the compressed file's
                // own name.
                MultipartBody.Part partFile = MultipartBody.Part.createFormData("photos", compressImageFile.getName(), requestBody);

                // The bitmap is recycled once the file exists and before the request is sent, so
                // the caller must not draw or reuse it after this method returns; when compression
                // fails the bitmap is left as it was.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                // Positional parts: time, sign, user id, file must follow matchPet's declared
                // parameter order.
                retrofitInterface.matchPet(time_body,sign_body, userId_body, partFile).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // The raw ResponseBody is parsed by hand instead of through Gson, so the
                        // caller gets a generic JSONObject.
                        ResponseBody body = response.body();
                        if (body == null) {
                            callback.onSuccess(null);
                            return;
                        }
                        // body.bytes() reads the whole response into memory and new String decodes
                        // it with the platform default charset. Malformed JSON and read errors
                        // both end in onSuccess(null), so onSuccess(null) can mean an empty body,
                        // bad JSON or an I/O error, while onFailure is reserved for transport
                        // failures and compression problems.
                        try {
                            JSONObject jsonObject = new JSONObject(new String(body.bytes()));
                            callback.onSuccess(jsonObject);
                        } catch (JSONException e) {
                            callback.onSuccess(null);
                        } catch (IOException e) {
                            callback.onSuccess(null);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        callback.onFailure();
                    }
                });
            }
        }
    }

    public void updateOnline(String userId, int onLine) {
        long timestamp =System.currentTimeMillis()/1000;
        String sign = sign(timestamp, RetrofitUrl.ONLINE);

        // Reports the online state as an int; as in getUserInfo, the empty callbacks drop both the
        // response and any failure.
        retrofitInterface.updateOnline(timestamp,sign,userId, onLine).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * 是否开始匹配
     *
     * @param userId
     * @param startOrStop
     */
    public void openMatchBean(int startOrStop, String userId, final RetrofitCallback<OpenMatchBean> callback) {
        long timestamp =System.currentTimeMillis()/1000;
        String sign = sign(timestamp, RetrofitUrl.OPEN_MATCH);

        // userId is passed before startOrStop here, the reverse of this method's own parameter
        // order.
        retrofitInterface.openMatch(timestamp,sign,userId, startOrStop).enqueue(new Callback<OpenMatchBean>() {

            @Override
            public void onResponse(Call<OpenMatchBean> call, Response<OpenMatchBean> response) {
                // body() is null for non-2xx responses, so onSuccess may receive null.
                callback.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<OpenMatchBean> call, Throwable t) {
                // String.valueOf turns a null message into the text null before logging.
                Log.e("tag", String.valueOf(t.getMessage()));
                callback.onFailure();
            }
        });
    }

    /**
     * 上传头像
     *
     * @param path
     * @param userId
     */
    public void uploadAvatar(Context context, String path, String userId, final RetrofitCallback<UpLoadAvatar> callback) {
        // The source is decoded from path and passed through ImageUtil.rotateBitmapInNeeded; if
        // the rotated result is null, compression is skipped and file stays null.
        Bitmap source = BitmapFactory.decodeFile(path);
        Bitmap rotatedBitmap = ImageUtil.rotateBitmapInNeeded(path, source);
        // The avatar is written to the getExternalCachePath directory with 50 as the compress
        // argument, unlike the pet photo's match directory and 300.
        File file = rotatedBitmap == null ? null : MBitmapUtil.compressImage(MBitmapUtil.getExternalCachePath(context), rotatedBitmap, 50);
        // This failure is reported synchronously, and the method returns before any signing or
        // request building.
        if (file == null) {
            callback.onFailure();
            return;
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
        long timestamp =System.currentTimeMillis()/1000;

        String sign = sign(timestamp, RetrofitUrl.UPLOAD_AVATAR);
        // Attached under the form field avatar with the compressed file's name.
        MultipartBody.Part partFile = MultipartBody.Part.createFormData("avatar", file.getName(), requestBody);
        RequestBody time_body = RequestBody.create(MediaType.parse("text/plain"),String.valueOf(timestamp));
        RequestBody sign_body = RequestBody.create(MediaType.parse("text/plain"),sign);
        // String.valueOf turns a null userId into the text null instead of passing null to
        // RequestBody.create.
        RequestBody userId_body = RequestBody.create(MediaType.parse("text/plain"),String.valueOf(userId));
        // Part order time, sign, user id, file must match uploadAvatar's declared parameters.
        retrofitInterface.uploadAvatar(time_body,sign_body, userId_body, partFile).enqueue(new Callback<UpLoadAvatar>() {
            @Override
            public void onResponse(Call<UpLoadAvatar> call, Response<UpLoadAvatar> response) {
                // As elsewhere, an error status gives a null body, which is still delivered
                // through onSuccess.
                callback.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<UpLoadAvatar> call, Throwable t) {
                callback.onFailure();
            }
        });
    }

    /**
     * 上传改变的昵称
     *
     * @param userId
     * @param nick
     */
    public void uploadNick(String userId, String nick, final RetrofitCallback<UploadNick> callback) {

        long timestamp =System.currentTimeMillis()/1000;
        String sign = sign(timestamp, RetrofitUrl.UPLOAD_NICK);
        // The UploadNick body, or null on an error status, goes to onSuccess; network or
        // conversion errors go to onFailure.
        retrofitInterface.uploadNick(timestamp,sign,userId, nick).enqueue(new Callback<UploadNick>() {
            @Override
            public void onResponse(Call<UploadNick> call, Response<UploadNick> response) {
                callback.onSuccess(response.body());
            }

            @Override
            public void onFailure(Call<UploadNick> call, Throwable t) {
                callback.onFailure();
            }
        });
    }

    /**
     * Same construction as the login client's sign: constant, path, decimal seconds, constant
     * again, passed to Md5Util.md5Decode. The two copies must stay identical for both clients to
     * sign requests alike.
     */
    private String sign(long timestamp,String path){
        return Md5Util.md5Decode("SIGN_SALT" + path + timestamp + "SIGN_SALT");
    }
}
