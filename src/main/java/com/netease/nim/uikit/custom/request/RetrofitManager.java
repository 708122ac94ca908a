/*
 * Sends the pet-service requests and routes each outcome to a RetrofitCallback. Each request signs
 * the current Unix second together with its endpoint path. Uploads first compress the image to a
 * file through MBitmapUtil, then wrap it as a multipart part before enqueuing. onFailure covers
 * both local problems caught before sending and transport errors, while onSuccess receives the
 * parsed body, which may be null. One lazily created instance holds the single Retrofit client and
 * its generated interface.
 */
package com.netease.nim.uikit.custom.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.nim.uikit.custom.request.bean.AddFriendsBean;
import com.netease.nim.uikit.custom.request.bean.MatchPetBean;
import com.netease.nim.uikit.custom.request.bean.ReportBean;
import com.netease.nim.uikit.custom.request.bean.ToBlackBean;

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

public class RetrofitManager
{
    /**
     * The Gson converter parses the bean-typed calls automatically; isBlack bypasses it by asking
     * for a ResponseBody.
     */
    private Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(RetrofitUrl.BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build();

    private RetrofitInterface retrofitInterface = retrofit.create(RetrofitInterface.class);
    private static RetrofitManager retrofitManager = null;

    private RetrofitManager(){
    }

    /**
     * Created on the first call; every later call returns the same instance and client.
     */
    public static RetrofitManager getInstance(){
        if(retrofitManager == null){
            retrofitManager = new RetrofitManager();
        }
        return retrofitManager;
    }

    /**
     * Joins KEY, the endpoint path, the timestamp and KEY again, then passes the result to
     * Md5Util.md5Decode. For timestamp 12345 on IS_BLACK the input is KEY + "/user/isblack" +
     * "12345" + KEY, so the path signed here must be the one posted to.
     */
    private String sign(long timestamp , String appendKey){
        return Md5Util.md5Decode(RetrofitUrl.KEY + appendKey + timestamp + RetrofitUrl.KEY);
    }

    public void isBlack(String userid , String fid , RetrofitCallback<JSONObject> callback){
        // Divides by 1000 to get whole seconds; the same value is both signed and sent, so the two
        // always match.
        long timestamp = System.currentTimeMillis() / 1000L;
        String sign = sign(timestamp , RetrofitUrl.IS_BLACK);
        retrofitInterface.isBlack(timestamp , sign , userid , fid)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Retrofit leaves body() null for non-2xx responses, so a server error
                        // reaches the caller as onSuccess(null), not onFailure.
                        ResponseBody responseBody = response.body();
                        if (responseBody == null) {
                            callback.onSuccess(null);
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(new String(responseBody.bytes()));
                            callback.onSuccess(jsonObject);
                        } catch (JSONException | IOException e) {
                            callback.onSuccess(null);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        callback.onFailure();
                    }
                });
    }

    public void addFriend(String userid , String friendid , RetrofitCallback<AddFriendsBean> callback){
        long timestamp = System.currentTimeMillis() / 1000L;
        String sign = sign(timestamp , RetrofitUrl.ADD_FRIENDS);
        retrofitInterface.addFriends(timestamp , sign , userid , friendid)
                .enqueue(new Callback<AddFriendsBean>() {
                    @Override
                    public void onResponse(Call<AddFriendsBean> call, Response<AddFriendsBean> response) {
                        // The bean may be null for an error status or an empty body, so callers
                        // must check it.
                        callback.onSuccess(response.body());
                    }

                    @Override
                    public void onFailure(Call<AddFriendsBean> call, Throwable t) {
                        callback.onFailure();
                    }
                });
    }

    public void toBlack(String userid , String fid , RetrofitCallback<ToBlackBean> callback){
        long timestamp = System.currentTimeMillis() / 1000L;
        String sign = sign(timestamp , RetrofitUrl.TO_BLACK);
        retrofitInterface.toBlack(timestamp , sign , userid , fid)
                .enqueue(new Callback<ToBlackBean>() {
                    @Override
                    public void onResponse(Call<ToBlackBean> call, Response<ToBlackBean> response) {
                        callback.onSuccess(response.body());
                    }

                    @Override
                    public void onFailure(Call<ToBlackBean> call, Throwable t) {
                        callback.onFailure();
                    }
                });
    }

    /**
     * Decodes the image at path and uploads it under the part name report along with the text
     * fields.
     */
    public void report(Context context , String userid , String touserid , String content , String path  , RetrofitCallback<ReportBean> callback){
        long timestamp = System.currentTimeMillis() / 1000L;
        String sign = sign(timestamp , RetrofitUrl.REPORT);
        RequestBody timeStamp = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(timestamp));
        RequestBody _sign = RequestBody.create(MediaType.parse("text/plain"), sign);
        RequestBody _userId = RequestBody.create(MediaType.parse("text/plain"), userid);
        RequestBody _toUserId = RequestBody.create(MediaType.parse("text/plain"), touserid);
        RequestBody _content = RequestBody.create(MediaType.parse("text/plain"), content);
        Bitmap imageBitmap = BitmapFactory.decodeFile(path);
        // Compresses toward 300 KB into the fixed match-path file; an image that fails to decode
        // skips compression and leaves dest null.
        File dest = imageBitmap == null ? null : MBitmapUtil.compressMatchImage(MBitmapUtil.getMatchPath(context), imageBitmap, 300);
        // This failure is reported synchronously on the calling thread, before any request is
        // made.
        if (dest == null || !dest.exists()){
            callback.onFailure();
            return;
        }
        RequestBody fileRequestBody = RequestBody.create(MediaType.parse("image/*"), dest);
        MultipartBody.Part part = MultipartBody.Part.createFormData("report", dest.getName(), fileRequestBody);
        // The upload reads from dest, so the decoded bitmap is no longer needed once the file is
        // written; compressMatchImage does not recycle it.
        if(imageBitmap != null && !imageBitmap.isRecycled()){
            imageBitmap.recycle();
        }
        retrofitInterface.report(timeStamp , _sign , _userId , _toUserId , _content , part)
                .enqueue(new Callback<ReportBean>() {
                    @Override
                    public void onResponse(Call<ReportBean> call, Response<ReportBean> response) {
                        callback.onSuccess(response.body());
                    }

                    @Override
                    public void onFailure(Call<ReportBean> call, Throwable t) {
                        callback.onFailure();
                    }
                });
    }

    public void postPetPhoto(Context context, String userId , Bitmap bitmap , final RetrofitCallback<MatchPetBean> callback){
        if(bitmap == null){
            callback.onFailure();
            return;
        }
        long timestamp = System.currentTimeMillis() / 1000L;
        String sign = sign(timestamp , RetrofitUrl.PET_PHOTO);
        // Form fields: timestamp, sign, userid, photos (JPG/PNG image file)
        RequestBody timeStamp = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(timestamp));
        RequestBody _sign = RequestBody.create(MediaType.parse("text/plain"), sign);
        RequestBody _userId = RequestBody.create(MediaType.parse("text/plain"), userId);

        // compressImage recycles the caller's bitmap and writes to a fixed cache file, so the
        // bitmap is unusable after this line.
        File dest = MBitmapUtil.compressImage(MBitmapUtil.getExternalCacheMatchPath(context), bitmap, 300);

        if (dest == null || !dest.exists()){
            callback.onFailure();
            return;
        }

        RequestBody fileRequestBody = RequestBody.create(MediaType.parse("image/*"), dest);
        //multipart/form-data
        //获取文件MultiBody
        MultipartBody.Part part = MultipartBody.Part.createFormData("photos", dest.getName(), fileRequestBody);

        // compressImage has already recycled the bitmap, so the isRecycled check makes this a
        // no-op.
        if(bitmap != null && !bitmap.isRecycled()){
            bitmap.recycle();
        }

        // On Android, Retrofit delivers these callbacks on the main thread by default.
        retrofitInterface.matchPet(timeStamp , _sign , _userId , part)
                .enqueue(new Callback<MatchPetBean>() {
                    @Override
                    public void onResponse(Call<MatchPetBean> call, Response<MatchPetBean> response) {
                        callback.onSuccess(response.body());
                    }

                    @Override
                    public void onFailure(Call<MatchPetBean> call, Throwable t) {
                        callback.onFailure();
                    }
                });
    }
}
