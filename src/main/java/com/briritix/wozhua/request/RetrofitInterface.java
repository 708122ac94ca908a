/*
 * Declares the app's HTTP endpoints as Retrofit methods; each returns a Call that the caller runs
 * with execute or enqueue. Most are form-encoded POSTs whose paths come from RetrofitUrl
 * constants. Most of these send a timestamp and sign pair, and many add a userid or session value
 * that identifies the caller. Paged lists take limit and start. Two multipart uploads send text
 * parts plus one file part, and downloadVideo is a streaming GET to a relative URL.
 */
package com.briritix.wozhua.request;

import com.briritix.wozhua.bean.CatDetailListBean;
import com.briritix.wozhua.bean.CatListBean;
import com.briritix.wozhua.bean.DeletePostBean;
import com.briritix.wozhua.bean.HomeImgBean;
import com.briritix.wozhua.bean.NormalBean;
import com.briritix.wozhua.bean.NormalPostBean;
import com.briritix.wozhua.bean.OnePassLoginBean;
import com.briritix.wozhua.bean.OpenMatchBean;
import com.briritix.wozhua.bean.PhoneCodeBean;
import com.briritix.wozhua.bean.PostCommentBean;
import com.briritix.wozhua.bean.PostDetailBean;
import com.briritix.wozhua.bean.PostListBean;
import com.briritix.wozhua.bean.ReplayCommentBean;
import com.briritix.wozhua.bean.UnreadReplyBean;
import com.briritix.wozhua.bean.UpLoadAvatar;
import com.briritix.wozhua.bean.UploadNick;
import com.briritix.wozhua.bean.UserInfoBean;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface RetrofitInterface {
    //首页图片
    @FormUrlEncoded
    @POST(RetrofitUrl.HOME_IMG)
    Call<HomeImgBean> homeImg(@Field("timestamp") long timestamp, @Field("sign") String sign);

    //登录
    @FormUrlEncoded
    @POST(RetrofitUrl.LOGIN)
    Call<UserInfoBean> login(@Field("timestamp") long timestamp, @Field("sign") String sign, @Field("username") String username,
                             @Field("gender") String gender, @Field("avatar") String avatar, @Field("nickname") String nickname);
    //一键登录
    @FormUrlEncoded
    @POST(RetrofitUrl.ONE_PASS_LOGIN)
    Call<OnePassLoginBean> onePassLogin(@Field("timestamp") long timestamp, @Field("sign") String sign, @Field("accessToken") String accessToken, @Field("token") String token);

    //发送验证码
    @FormUrlEncoded
    @POST(RetrofitUrl.SEND_CODE)
    Call<PhoneCodeBean> sendCode(@Field("timestamp") long timestamp, @Field("sign") String sign, @Field("phone") String phone);

    //获取我的信息
    @FormUrlEncoded
    @POST(RetrofitUrl.USER_INFO)
    Call<UserInfoBean> getUserInfo(@Field("timestamp") long timestamp, @Field("sign") String sign, @Field("username") String username);

    //更新我的推送Token
    @FormUrlEncoded
    @POST(RetrofitUrl.UPDATE_TOKEN)
    Call<NormalBean> updateToken(@Field("timestamp") long timestamp, @Field("sign") String sign, @Field("userid") String userid,
                                 @Field("token") String token, @Field("device") String device);

    //推荐列表
    @FormUrlEncoded
    @POST(RetrofitUrl.POST_RECOMMEND)
    Call<PostListBean> postRecommend(@Field("timestamp") long timestamp, @Field("sign") String sign);

    //发布话题
    @FormUrlEncoded
    @POST(RetrofitUrl.ADD_POST)
    Call<NormalPostBean> addPost(@FieldMap Map<String, String> map);

    //帖子内的相关话题
    @FormUrlEncoded
    @POST(RetrofitUrl.RELATED_LIST)
    Call<PostListBean> getRelateList(@FieldMap Map<String, String> map);
    //话题列表
    @FormUrlEncoded
    @POST(RetrofitUrl.POST_LIST)
    Call<PostListBean> getMyPost(@FieldMap Map<String, String> map);


    //帖子详情
    @FormUrlEncoded
    @POST(RetrofitUrl.POST_DETAIL)
    Call<PostDetailBean> postDetail(@Field("post_id") int post_id, @Field("session") String session, @Field("limit") int limit, @Field("start") int start);

    //增加点赞
    @FormUrlEncoded
    @POST(RetrofitUrl.POST_LIKE)
    Call<NormalPostBean> postLike(@Field("timestamp") long timestamp, @Field("sign") String sign, @Field("post_id") int post_id, @Field("session") String session);

    //取消点赞
    @FormUrlEncoded
    @POST(RetrofitUrl.POST_LIKE_DELETE)
    Call<NormalPostBean> postLikeDelete(@Field("timestamp") long timestamp, @Field("sign") String sign, @Field("post_id") int post_id, @Field("session") String session);

    //评论
    @FormUrlEncoded
    @POST(RetrofitUrl.POST_COMMENT)
    Call<PostCommentBean> postComment(@Field("timestamp") long timestamp,
                                @Field("sign") String sign,
                                @Field("post_id") int post_id,
                                @Field("session") String session,
                                @Field("limit") int limit,
                                @Field("start") int start);
    //回复评论
    @FormUrlEncoded
    @POST(RetrofitUrl.REPLAY_POST)
    Call<ReplayCommentBean> replayPost(@FieldMap Map<String, String> map);

    //评论回复详情
    @FormUrlEncoded
    @POST(RetrofitUrl.COMMENT_CHILD)
    Call<PostCommentBean> commentChild(@Field("timestamp") long timestamp,
                                       @Field("sign") String sign,
                                       @Field("post_id") int post_id,
                                       @Field("session") String session,
                                       @Field("limit") int limit,
                                       @Field("start") int start);


    //新一键登录
    @FormUrlEncoded
    @POST(RetrofitUrl.NEW_LOGIN)
    Call<UserInfoBean> newLogin(@Field("timestamp") long timestamp,
                                @Field("sign") String sign,
                                @Field("username") String username,
                                @Field("gender") String gender,
                                @Field("avatar") String avatar,
                                @Field("nickname") String nickname,
                                @Field("fcm_token") String fcm_token,
                                @Field("device_type") String device_type,
                                @Field("phone") String phone);

    //未读回复
    @FormUrlEncoded
    @POST(RetrofitUrl.UNREAD_REPLY_COUNT)
    Call<UnreadReplyBean> getUnreadReplyCount(@Field("timestamp") long timestamp,
                                              @Field("sign") String sign,
                                              @Field("session") String session);

    //猫咪列表
    @FormUrlEncoded
    @POST(RetrofitUrl.CAT_LIST)
    Call<CatListBean> getCatList(@Field("timestamp") long timestamp,
                                 @Field("sign") String sign);

    //关联列表视频
    @FormUrlEncoded
    @POST(RetrofitUrl.RELATED_VIDEO_LIST)
    Call<PostListBean> getRelatedVideoList(@Field("timestamp") long timestamp,
                                           @Field("sign") String sign,
                                           @Field("session") String session,
                                           @Field("post_id") String post_id,
                                           @Field("limit") int limit,
                                           @Field("start") int start,
                                           @Field("ids") String ids);
    //猫咪相关话题列表
    @FormUrlEncoded
    @POST(RetrofitUrl.CAT_LIST)
    Call<CatDetailListBean> getCatDetailList(@Field("timestamp") long timestamp,
                                       @Field("sign") String sign,
                                       @Field("cat_id") String cat_id);


    //视频列表
    @FormUrlEncoded
    @POST(RetrofitUrl.TOPIC_VIDEO_LIST)
    Call<PostListBean> getTopicVideoList(@FieldMap Map<String, String> map);

    //FCM开关
    @FormUrlEncoded
    @POST(RetrofitUrl.OPEN_FCM)
    Call<NormalPostBean> openFcm(@Field("timestamp") long timestamp,
                        @Field("sign") String sign,
                        @Field("switch") int swi,
                        @Field("session") String session);

    //更新FCM令牌
    @FormUrlEncoded
    @POST(RetrofitUrl.UPDATE_FCM)
    Call<NormalPostBean> updateFcm(@Field("timestamp") long timestamp,
                                   @Field("sign") String sign,
                                   @Field("fcm_token") String fcm_token,
                                   @Field("session") String session);

    //阅读状态
    @FormUrlEncoded
    @POST(RetrofitUrl.READ_ADD)
    Call<NormalPostBean> readAdd(@Field("timestamp") long timestamp,
                                   @Field("sign") String sign,
                                   @Field("post_id") int post_id,
                                   @Field("session") String session);

    //上传头像
    @Multipart
    @POST(RetrofitUrl.UPLOAD_AVATAR)
    Call<UpLoadAvatar> uploadAvatar(@Part("timestamp") RequestBody timestamp,
                                    @Part("sign") RequestBody sign,
                                    @Part("userid") RequestBody userid,
                                    @Part() MultipartBody.Part file);

    //上传昵称
    @FormUrlEncoded
    @POST(RetrofitUrl.UPLOAD_NICK)
    Call<UploadNick> uploadNick(@Field("timestamp") long timestamp,
                                                 @Field("sign") String sign,
                                                 @Field("userid") String userid,
                                                 @Field("nickname") String nickname);
    //回复我的帖子列表
    @FormUrlEncoded
    @POST(RetrofitUrl.REPLAY_MY_POST)
    Call<PostListBean> getReplayMyPost(@Field("timestamp") long timestamp,
                                                          @Field("sign") String sign,
                                                          @Field("session") String session,
                                                          @Field("limit") int limit,
                                                          @Field("start") int start);

    // 举报帖子和评论
    @FormUrlEncoded
    @POST(RetrofitUrl.REPORT_POST_COMMENT)
    Call<NormalPostBean> reportPostComment(@Field("timestamp") long timestamp,
                                           @Field("sign") String sign,
                                           @Field("post_id") int post_id,
                                           @Field("session") String session,
                                           @Field("reason") String reason);

    // 手机号验证码登录
    @FormUrlEncoded
    @POST(RetrofitUrl.PHONE_LOGIN)
    Call<OnePassLoginBean> phoneLogin(@Field("timestamp") long timestamp,
                                      @Field("sign") String sign,
                                      @Field("phone") String phone,
                                      @Field("code") String code);

    // 删除帖子
    @FormUrlEncoded
    @POST(RetrofitUrl.DELETE_POST)
    Call<DeletePostBean> deletePost(@Field("timestamp") long timestamp,
                                    @Field("sign") String sign,
                                    @Field("post_id") String post_id,
                                    @Field("session") String session);

    // 更新在线状态
    @FormUrlEncoded
    @POST(RetrofitUrl.ONLINE)
    Call<ResponseBody> updateOnline(@Field("timestamp") long timestamp, @Field("sign") String sign, @Field("userid") String userid,
                                   @Field("online") int online);

    //上传宠物照片进行匹配
    @Multipart
    @POST(RetrofitUrl.PET_PHOTO)
    Call<ResponseBody> matchPet(@Part("timestamp") RequestBody timestamp,
                              @Part("sign") RequestBody sign,
                              @Part("userid") RequestBody userid,
                              @Part() MultipartBody.Part file);

    //打开或关闭自己匹配猫咪的开关
    @FormUrlEncoded
    @POST(RetrofitUrl.OPEN_MATCH)
    Call<OpenMatchBean> openMatch(@Field("timestamp") long timestamp,
                                  @Field("sign") String sign,
                                  @Field("userid") String userid,
                                  @Field("open") int openStatus);


    //下载视频
    @Streaming
    @GET
    Call<ResponseBody> downloadVideo(@Url String url);
}
