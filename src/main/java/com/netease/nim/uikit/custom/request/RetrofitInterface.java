/*
 * Declares the pet service's POST endpoints for Retrofit. The multipart calls send text parts plus
 * one file part, and the form calls send url-encoded fields. Every call carries the same
 * timestamp, sign and userid trio. Paths come from RetrofitUrl, so they match the value that
 * RetrofitManager signs.
 */
package com.netease.nim.uikit.custom.request;

import com.netease.nim.uikit.custom.request.bean.AddFriendsBean;
import com.netease.nim.uikit.custom.request.bean.MatchPetBean;
import com.netease.nim.uikit.custom.request.bean.ReportBean;
import com.netease.nim.uikit.custom.request.bean.ToBlackBean;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * retrofit.create builds this at runtime. Each method returns a Call that RetrofitManager
 * enqueues, and matchPet's file part carries its own field name and file name.
 */
public interface RetrofitInterface {
    //// /user/upload-petphoto
    @Multipart
    @POST(RetrofitUrl.PET_PHOTO)
    Call<MatchPetBean> matchPet(@Part("timestamp") RequestBody timestamp ,
                                @Part("sign") RequestBody sign ,
                                @Part("userid") RequestBody userid ,
                                @Part MultipartBody.Part headImage
    );

    /**
     * Sends the same signed trio plus the reported user and free text, with the image as the file
     * part.
     */
    @Multipart
    @POST(RetrofitUrl.REPORT)
    Call<ReportBean> report(@Part("timestamp") RequestBody timestamp ,
                            @Part("sign") RequestBody sign ,
                            @Part("userid") RequestBody userid ,
                            @Part("touserid") RequestBody touserid ,
                            @Part("content") RequestBody content ,
                            @Part MultipartBody.Part headImage
    );

    /**
     * Returns the raw ResponseBody rather than a bean, so the caller parses the JSON itself; the
     * timestamp is sent as a decimal long.
     */
    @FormUrlEncoded
    @POST(RetrofitUrl.IS_BLACK)
    Call<ResponseBody> isBlack(@Field("timestamp") long timestamp ,
                       @Field("sign") String sign ,
                       @Field("userid") String userid ,
                       @Field("fid") String fid
    );

    //// /user/add-friend
    @FormUrlEncoded
    @POST(RetrofitUrl.ADD_FRIENDS)
    Call<AddFriendsBean> addFriends(@Field("timestamp") long timestamp ,
                                    @Field("sign") String sign ,
                                    @Field("userid") String userid ,
                                    @Field("friend_id") String friend_id
    );

    //// /user/toblack
    @FormUrlEncoded
    @POST(RetrofitUrl.TO_BLACK)
    Call<ToBlackBean> toBlack(@Field("timestamp") long timestamp ,
                                    @Field("sign") String sign ,
                                    @Field("userid") String userid ,
                                    @Field("fid") String fid
    );
}
