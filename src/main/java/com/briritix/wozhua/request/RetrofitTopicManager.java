/*
 * Sends the forum's post, comment, like, report and notification requests through one shared
 * Retrofit client. Each request is stamped with the current time in seconds and a signature built
 * from that time and the endpoint path, then sent asynchronously. The outcome goes to a
 * RetrofitCallBackSin as (body, null) when an HTTP exchange completes and as (null, throwable)
 * when it fails, so callers must check both arguments. Post creation and replies build their form
 * through commonBodyHashMap. Replies with images first watermark, compress and upload each picture
 * through OssService, then send the form.
 */
package com.briritix.wozhua.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Pair;

import com.netease.nim.uikit.common.media.model.GLImage;
import com.netease.nim.uikit.common.util.media.ImageUtil;
import com.briritix.wozhua.R;
import com.briritix.wozhua.bean.CatListBean;
import com.briritix.wozhua.bean.DeletePostBean;
import com.briritix.wozhua.bean.NormalPostBean;
import com.briritix.wozhua.bean.PostCommentBean;
import com.briritix.wozhua.bean.PostDetailBean;
import com.briritix.wozhua.bean.PostListBean;
import com.briritix.wozhua.bean.ReplayCommentBean;
import com.briritix.wozhua.bean.UnreadReplyBean;
import com.briritix.wozhua.custom.widget.ThinTextView;
import com.briritix.wozhua.oss.OssService;
import com.briritix.wozhua.util.MBitmapUtil;
import com.briritix.wozhua.util.Md5Util;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Reached only through getInstance, so every caller shares one Retrofit client and one
 * retrofitInterface.
 */
public class RetrofitTopicManager {

    /**
     * Built once against TOPIC_BASE_URL with Gson conversion and used only to create
     * retrofitInterface.
     */
    private Retrofit retrofit;
    private RetrofitInterface retrofitInterface;
    /**
     * Null until the first getInstance call; after that the same manager is returned for the life
     * of the process.
     */
    private static RetrofitTopicManager retrofitTopicManager;
    /**
     * Private, so getInstance is the only way in; this also means the base URL is read only once.
     */
    private RetrofitTopicManager(){
        retrofit = new Retrofit.Builder()
                .baseUrl(RetrofitUrl.TOPIC_BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        retrofitInterface = retrofit.create(RetrofitInterface.class);
    }

    /**
     * Creates the manager on the first call and returns that same object on every later call.
     */
    public static RetrofitTopicManager getInstance(){
        if (retrofitTopicManager == null){
            retrofitTopicManager = new RetrofitTopicManager();
        }
        return retrofitTopicManager;
    }

    public void getCatList(RetrofitCallBackSin<CatListBean> retrofitCallback){
        // Seconds, not milliseconds, and the same value is both sent and signed, so the two always
        // match for this request.
        long timestamp = System.currentTimeMillis() / 1000;
        String sign = sign(timestamp, RetrofitUrl.CAT_LIST);
        retrofitInterface.getCatList(timestamp, sign).enqueue(new Callback<CatListBean>() {
            @Override
            public void onResponse(Call<CatListBean> call, Response<CatListBean> response) {
                // Retrofit's body() is null for a non-2xx status, so callers can receive (null,
                // null) when the server answers with an error code.
                retrofitCallback.onResponse(response.body(), null);
            }

            @Override
            public void onFailure(Call<CatListBean> call, Throwable t) {
                retrofitCallback.onResponse(null, t);
            }
        });
    }

    /**
     * Starts from the shared form with type "video", then adds the media fields; the cover size is
     * sent as decimal text, for example 720 becomes "720".
     */
    public void addVideoPost(String conquerId, String session, String placeId,
                             String title, String content,
                             String videoUrl, String coverUrl, int coverWidth, int coverHeight,
                             final RetrofitCallBackSin<NormalPostBean> retrofitCallback) {
        Map<String, String> map = commonBodyHashMap(RetrofitUrl.ADD_POST, session, placeId, title, content, "video");
        map.put("video", videoUrl);
        map.put("thumb", coverUrl);
        map.put("thumb_h", coverHeight + "");
        map.put("thumb_w", coverWidth + "");
        // The related field is left out entirely when conquerId is null, rather than sent empty.
        if (conquerId != null) map.put("related", conquerId);
        retrofitInterface.addPost(map).enqueue(new Callback<NormalPostBean>() {
            @Override
            public void onResponse(Call<NormalPostBean> call, Response<NormalPostBean> response) {
                retrofitCallback.onResponse(response.body(), null);
            }

            @Override
            public void onFailure(Call<NormalPostBean> call, Throwable t) {
                retrofitCallback.onResponse(null, t);
            }
        });
    }

    /**
     * The first element of contents is always the main content, whatever its flag. Later elements
     * with first == 1 become content_N, and all others become image_N with width_N and height_N.
     * Example: [(1,"intro"),(2,"a.jpg"),(1,"note"),(2,"b.jpg")] gives content="intro",
     * image_0="a.jpg" sized by sizes[0], content_0="note", and image_1="b.jpg" sized by sizes[1].
     */
    public void addImagePost(String conquerId,  //征服id
                             String session,
                             String placeId, //版块id
                             String title, //标题
                             List<Pair<Integer, String>> contents, //正文
                             List<Pair<Integer, Integer>> sizes,
                             final RetrofitCallBackSin<NormalPostBean> retrofitCallback) {
        // An empty or null contents list sends "" as the main content and adds no numbered fields.
        Map map = commonBodyHashMap(RetrofitUrl.ADD_POST, session, placeId, title,
                contents != null && contents.size() > 0 ? contents.get(0).second : "", "image");
        // The two counters advance independently, so text and image numbering each start at 0 and
        // stay contiguous.
        int imageIndex = 0, contentIndex = 0;
        if (contents != null && contents.size() > 0) {
            int size = contents.size();
            // Starts at 1 because element 0 has already been used as the main content.
            for (int i = 1; i < size; i++) {
                if (contents.get(i).first == 1) {
                    map.put("content_" + contentIndex, contents.get(i).second);
                    contentIndex++;
                } else {
                    map.put("image_" + imageIndex, contents.get(i).second);
                    // sizes is read by image position, not by i, so it needs one entry per image
                    // element after the first or get() throws.
                    map.put("width_" + imageIndex, String.valueOf(sizes.get(imageIndex).first));
                    map.put("height_" + imageIndex, String.valueOf(sizes.get(imageIndex).second));
                    imageIndex++;
                }
            }
        }
        if (conquerId != null) map.put("related", conquerId);
        retrofitInterface.addPost(map).enqueue(new Callback<NormalPostBean>() {
            @Override
            public void onResponse(Call<NormalPostBean> call, Response<NormalPostBean> response) {
                retrofitCallback.onResponse(response.body(), null);
            }

            @Override
            public void onFailure(Call<NormalPostBean> call, Throwable t) {
                retrofitCallback.onResponse(null, t);
            }
        });
    }

    //点赞
    public void postLike(String session, int postId, final RetrofitCallBackSin<NormalPostBean> retrofitCallback) {
        // Signed against POST_LIKE; postLikeDelete is the same call signed against its own path,
        // so each signature fits only its endpoint.
        long timestamp = System.currentTimeMillis() / 1000;
        String sign = sign(timestamp, RetrofitUrl.POST_LIKE);
        retrofitInterface.postLike(timestamp, sign, postId, session).enqueue(new Callback<NormalPostBean>() {
            @Override
            public void onResponse(Call<NormalPostBean> call, Response<NormalPostBean> response) {
                retrofitCallback.onResponse(response.body(), null);
            }

            @Override
            public void onFailure(Call<NormalPostBean> call, Throwable t) {
                retrofitCallback.onResponse(null, t);
            }
        });
    }

    //取消点赞
    public void postLikeDelete(String session, int postId, final RetrofitCallBackSin<NormalPostBean> retrofitCallback) {
        long timestamp = System.currentTimeMillis() / 1000;
        String sign = sign(timestamp, RetrofitUrl.POST_LIKE_DELETE);
        retrofitInterface.postLikeDelete(timestamp, sign, postId, session).enqueue(new Callback<NormalPostBean>() {
            @Override
            public void onResponse(Call<NormalPostBean> call, Response<NormalPostBean> response) {
                retrofitCallback.onResponse(response.body(), null);
            }

            @Override
            public void onFailure(Call<NormalPostBean> call, Throwable t) {
                retrofitCallback.onResponse(null, t);
            }
        });
    }

    /**
     * Unlike the other calls, it sends no timestamp or signature, only the post id, session and
     * the limit/start paging pair.
     */
    public void postDetail(int postId, String session, int limit, int start, final RetrofitCallBackSin<PostDetailBean> retrofitCallBackSin) {
        retrofitInterface.postDetail(postId, session, limit, start).enqueue(new Callback<PostDetailBean>() {
            @Override
            public void onResponse(Call<PostDetailBean> call, Response<PostDetailBean> response) {
                retrofitCallBackSin.onResponse(response.body(), null);
            }

            @Override
            public void onFailure(Call<PostDetailBean> call, Throwable t) {
                retrofitCallBackSin.onResponse(null, t);
            }
        });
    }

    //回复帖子
    public void replayPost(Context context,
                           String session, String replayId, String placeId, String title,
                           String content, String type, final List<GLImage> imageUrls,
                           String videoUrl, String coverUrl, int coverWidth, int coverHeight,
                           final RetrofitCallBackSin<ReplayCommentBean> retrofitCallBackSin) {
        // Final so the upload callbacks below can add fields; parent_id ties the reply to the post
        // or comment being answered.
        final Map map = commonBodyHashMap(RetrofitUrl.REPLAY_POST, session, placeId, title, content, type);
        map.put("parent_id", replayId);

        // type must be non-null, since equals is called on it directly.
        if (type.equals("image")) {
            if (imageUrls != null && imageUrls.size() > 0) {
                // 水印文字
                ThinTextView textView = new ThinTextView(context);
                textView.setBackgroundColor(context.getResources().getColor(R.color.stroke_color));
                textView.setTextColor(Color.WHITE);
                textView.setText("萌宠社");
                for (int i = 0; i < imageUrls.size(); i++) {
                    final int index = i;
                    String imagePath = imageUrls.get(i).getPath();
                    // An undecodable file ends the method with (null, null) and no reply is sent;
                    // uploads already started for earlier images keep running.
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                    if (bitmap == null) {
                        retrofitCallBackSin.onResponse(null, null);
                        return;
                    }
                    // 自动纠正图片的旋转参数
                    bitmap = ImageUtil.rotateBitmapInNeeded(imageUrls.get(i).getPath(), bitmap);

                    // Sizes are keyed by the loop index, matching the image_N and content_N keys
                    // added for the same picture.
                    map.put("width_" + index, bitmap.getWidth() + "");
                    map.put("height_" + index, bitmap.getHeight() + "");
                    // GIF files skip watermarking and compression and are uploaded from their
                    // original path.
                    if (!imagePath.endsWith(".gif")) {
                        // The text size is the width divided by 120, with a floor of 1; for
                        // example, a 1080-pixel-wide image gives 9.0 and a 100-pixel-wide image
                        // gives 1.
                        if (bitmap.getWidth() < 120) {
                            textView.setTextSize(1);
                        } else {
                            textView.setTextSize((float) (bitmap.getWidth() / 120.0));
                        }
                        Bitmap textBitmap = com.briritix.wozhua.util.ImageUtil.convertTextViewToBitmap(textView);
                        // Half the rendered label height is passed as both offset arguments of the
                        // watermark call.
                        int textHeight = textBitmap.getHeight() / 2;

                        bitmap = com.briritix.wozhua.util.ImageUtil.createWaterMaskRightBottomPx(context, bitmap, textBitmap, textHeight, textHeight);

                        // The compressed copy replaces imagePath, so the upload sends the
                        // watermarked file instead of the original.
                        File file = MBitmapUtil.compressImage(MBitmapUtil.getExternalCachePath(context),
                                bitmap, 500);

                        // A new label bitmap is rendered for each image, so each one is recycled
                        // once its image is done.
                        if (textBitmap != null && !textBitmap.isRecycled()) {
                            textBitmap.recycle();
                        }

                        imagePath = file.getAbsolutePath();
                    }

                    // The upload runs asynchronously; its callback stores the returned url under
                    // image_<index>, and the success flag is not checked here.
                    OssService.getInstance(context).putImage(imagePath, new OssService.OssRequestCallback() {
                        @Override
                        public void returnUrl(boolean success, String url) {
                            map.put("image_" + index, url);
                        }
                    });

                    // Each image gets an empty content_N so text and image indexes stay paired.
                    map.put("content_" + index, "");
                }
            }
        } else if (!TextUtils.isEmpty(videoUrl)) {
            // The cover is uploaded only after the video upload succeeds, and the thumb fields are
            // added only if the cover upload also succeeds.
            OssService.getInstance(context).putVideo(videoUrl, new OssService.OssRequestCallback() {
                @Override
                public void returnUrl(boolean success, String url) {
                    if (success) {
                        map.put("video", url);
                        OssService.getInstance(context).putImage(coverUrl, new OssService.OssRequestCallback() {
                            @Override
                            public void returnUrl(boolean success, String url) {
                                if (success) {
                                    map.put("thumb", url);
                                    map.put("thumb_h", coverHeight + "");
                                    map.put("thumb_w", coverWidth + "");
                                }
                            }
                        });
                    }
                }
            });
        }

        // Enqueued as soon as the loop or the video branch ends, without waiting on the upload
        // callbacks above.
        retrofitInterface.replayPost(map).enqueue(new Callback<ReplayCommentBean>() {
            @Override
            public void onResponse(Call<ReplayCommentBean> call, Response<ReplayCommentBean> response) {
                retrofitCallBackSin.onResponse(response.body(), null);
            }

            @Override
            public void onFailure(Call<ReplayCommentBean> call, Throwable t) {
                retrofitCallBackSin.onResponse(null, t);
            }
        });
    }

    /**
     * Note the interface takes limit before start, the reverse of this method's parameter order.
     */
    public void postCommentList(String session, int postId, int start, int limit,
                                final RetrofitCallBackSin<PostCommentBean> retrofitCallBackSin) {
        long timestamp = System.currentTimeMillis() / 1000;
        String sign = sign(timestamp, RetrofitUrl.POST_COMMENT);
        retrofitInterface.postComment(timestamp, sign, postId, session, limit, start).enqueue(new Callback<PostCommentBean>() {
            @Override
            public void onResponse(Call<PostCommentBean> call, Response<PostCommentBean> response) {
                retrofitCallBackSin.onResponse(response.body(), null);
            }

            @Override
            public void onFailure(Call<PostCommentBean> call, Throwable t) {
                retrofitCallBackSin.onResponse(null, t);
            }
        });
    }

    /**
     * Same shape as postCommentList but signed against COMMENT_CHILD, so the signature only
     * matches the child-comment endpoint.
     */
    public void commentChild(String session, int postId, int start, int limit,
                             final RetrofitCallBackSin<PostCommentBean> retrofitCallBackSin) {
        long timestamp = System.currentTimeMillis() / 1000;
        String sign = sign(timestamp, RetrofitUrl.COMMENT_CHILD);
        retrofitInterface.commentChild(timestamp, sign, postId, session, limit, start).enqueue(new Callback<PostCommentBean>() {
            @Override
            public void onResponse(Call<PostCommentBean> call, Response<PostCommentBean> response) {
                retrofitCallBackSin.onResponse(response.body(), null);
            }

            @Override
            public void onFailure(Call<PostCommentBean> call, Throwable t) {
                retrofitCallBackSin.onResponse(null, t);
            }
        });
    }

    /**
     * Result and errors are both discarded; no callback is taken.
     */
    public void readAdd(int postId, String session) {
        long timestamp = System.currentTimeMillis() / 1000;
        String sign = sign(timestamp, RetrofitUrl.READ_ADD);
        retrofitInterface.readAdd(timestamp, sign, postId, session).enqueue(new Callback<NormalPostBean>() {
            @Override
            public void onResponse(Call<NormalPostBean> call, Response<NormalPostBean> response) {

            }

            @Override
            public void onFailure(Call<NormalPostBean> call, Throwable t) {

            }
        });
    }

    //举报贴子或者评论
    public void reportPostComment(int id, String session, String reason, final RetrofitCallBackSin<NormalPostBean> retrofitCallBackSin) {
        // Passes reason through unchanged; a post id or a comment id can go in id.
        long timestamp = System.currentTimeMillis() / 1000;
        String sign = sign(timestamp, RetrofitUrl.REPORT_POST_COMMENT);
        retrofitInterface.reportPostComment(timestamp, sign, id, session, reason).enqueue(new Callback<NormalPostBean>() {
            @Override
            public void onResponse(Call<NormalPostBean> call, Response<NormalPostBean> response) {
                retrofitCallBackSin.onResponse(response.body(), null);
            }

            @Override
            public void onFailure(Call<NormalPostBean> call, Throwable t) {
                retrofitCallBackSin.onResponse(null, t);
            }
        });
    }

    /**
     * my_send is sent as "y" whenever it is non-empty, whatever its actual text; type is sent as
     * place_id only when non-empty.
     */
    public void getMyPost(String type, String session, String my_send, int limit, int start,
                          final RetrofitCallBackSin<PostListBean> retrofitCallBackSin) {
        Map<String, String> map = new HashMap<>();
        long timestamp = System.currentTimeMillis() / 1000;
        map.put("timestamp", String.valueOf(timestamp));
        String sign = sign(timestamp, RetrofitUrl.POST_LIST);
        map.put("sign", sign);
        map.put("limit", String.valueOf(limit));
        map.put("start", String.valueOf(start));
        if (!TextUtils.isEmpty(my_send))
            map.put("my_send", "y");
        if (!TextUtils.isEmpty(type))
            map.put("place_id", type);
        // Checked after the other fields are filled, but it still throws before anything is
        // enqueued, so the callback is never called for an empty session.
        if (TextUtils.isEmpty(session)) {
            throw new RuntimeException("session is null");
        }
        map.put("session", session);
        retrofitInterface.getMyPost(map).enqueue(new Callback<PostListBean>() {
            @Override
            public void onResponse(Call<PostListBean> call, Response<PostListBean> response) {
                retrofitCallBackSin.onResponse(response.body(), null);
            }

            @Override
            public void onFailure(Call<PostListBean> call, Throwable t) {
                retrofitCallBackSin.onResponse(null, t);
            }
        });
    }

    /**
     * Session is optional here and left out when empty; ids is always put.
     */
    public void getRelatedList(String session, int limit, int start, String relatedId,
                               final RetrofitCallBackSin<PostListBean> retrofitCallBackSin) {
        Map<String, String> map = new HashMap<>();
        long timestamp = System.currentTimeMillis() / 1000;
        map.put("timestamp", String.valueOf(timestamp));
        String sign = sign(timestamp, RetrofitUrl.RELATED_LIST);
        map.put("sign", sign);
        map.put("limit", String.valueOf(limit));
        map.put("start", String.valueOf(start));
        map.put("ids", relatedId);
        if (!TextUtils.isEmpty(session)) {
            map.put("session", session);
        }

        retrofitInterface.getRelateList(map).enqueue(new Callback<PostListBean>() {
            @Override
            public void onResponse(Call<PostListBean> call, Response<PostListBean> response) {
                retrofitCallBackSin.onResponse(response.body(), null);
            }

            @Override
            public void onFailure(Call<PostListBean> call, Throwable t) {
                retrofitCallBackSin.onResponse(null, t);
            }
        });
    }

    /**
     * Passes limit before start, and uses its own signing path distinct from POST_LIST.
     */
    public void getReplayMyPost(String session, int limit, int start,
                                final RetrofitCallBackSin<PostListBean> retrofitCallBackSin) {
        long timestamp = System.currentTimeMillis() / 1000;
        String sign = sign(timestamp, RetrofitUrl.REPLAY_MY_POST);
        retrofitInterface.getReplayMyPost(timestamp, sign, session, limit, start).enqueue(new Callback<PostListBean>() {
            @Override
            public void onResponse(Call<PostListBean> call, Response<PostListBean> response) {
                retrofitCallBackSin.onResponse(response.body(), null);
            }

            @Override
            public void onFailure(Call<PostListBean> call, Throwable t) {
                retrofitCallBackSin.onResponse(null, t);
            }
        });
    }

    /**
     * The token goes as given; the result arrives in a NormalPostBean like the other simple
     * writes.
     */
    public void updateFcm(String session, String fcmToken, final RetrofitCallBackSin<NormalPostBean> retrofitCallBackSin) {
        long timestamp = System.currentTimeMillis() / 1000;
        String sign = sign(timestamp, RetrofitUrl.UPDATE_FCM);
        retrofitInterface.updateFcm(timestamp, sign, session, fcmToken).enqueue(new Callback<NormalPostBean>() {
            @Override
            public void onResponse(Call<NormalPostBean> call, Response<NormalPostBean> response) {
                retrofitCallBackSin.onResponse(response.body(), null);
            }

            @Override
            public void onFailure(Call<NormalPostBean> call, Throwable t) {
                retrofitCallBackSin.onResponse(null, t);
            }
        });
    }

    //开启fcm
    public void openFcm(int isOpen, String session, final RetrofitCallBackSin<NormalPostBean> retrofitCallBackSin) {
        // isOpen is sent as the raw integer, with no mapping done here.
        long timestamp = System.currentTimeMillis() / 1000;
        String sign = sign(timestamp, RetrofitUrl.OPEN_FCM);
        retrofitInterface.openFcm(timestamp, sign, isOpen, session).enqueue(new Callback<NormalPostBean>() {
            @Override
            public void onResponse(Call<NormalPostBean> call, Response<NormalPostBean> response) {
                retrofitCallBackSin.onResponse(response.body(), null);
            }

            @Override
            public void onFailure(Call<NormalPostBean> call, Throwable t) {
                retrofitCallBackSin.onResponse(null, t);
            }
        });
    }

    /**
     * Both callback paths check for a null callback, so callers may omit it when they only need
     * the request sent.
     */
    public void getRelatedVideoList(String conquerId, String session, int limit, int start, String ids,
                                    final RetrofitCallBackSin<PostListBean> retrofitCallBackSin) {
        long timestamp = System.currentTimeMillis() / 1000;
        String sign = sign(timestamp, RetrofitUrl.RELATED_VIDEO_LIST);
        retrofitInterface.getRelatedVideoList(timestamp, sign, session, conquerId, limit, start, ids).enqueue(new Callback<PostListBean>() {
            @Override
            public void onResponse(Call<PostListBean> call, Response<PostListBean> response) {
                if (retrofitCallBackSin != null) {
                    retrofitCallBackSin.onResponse(response.body(), null);
                }
            }

            @Override
            public void onFailure(Call<PostListBean> call, Throwable t) {
                if (retrofitCallBackSin != null) {
                    retrofitCallBackSin.onResponse(null, t);
                }
            }
        });
    }

    /**
     * my_send and place_id are mutually exclusive: true sends my_send=y and no place_id, while
     * false sends place_id=type. session is always put.
     */
    public void getTopicVideoList(String type, String session, boolean my_send, int limit, int start,
                                  final RetrofitCallBackSin<PostListBean> retrofitCallBackSin) {

        long timestamp = System.currentTimeMillis() / 1000;
        String sign = sign(timestamp, RetrofitUrl.TOPIC_VIDEO_LIST);
        Map<String, String> map = new HashMap<>();
        map.put("timestamp", String.valueOf(timestamp));
        map.put("sign", sign);
        map.put("session", session);
        if (my_send) {
            map.put("my_send", "y");
        } else {
            map.put("place_id", type);
        }
        map.put("limit", String.valueOf(limit));
        map.put("start", String.valueOf(start));
        retrofitInterface.getTopicVideoList(map).enqueue(new Callback<PostListBean>() {
            @Override
            public void onResponse(Call<PostListBean> call, Response<PostListBean> response) {
                if (retrofitCallBackSin != null) {
                    retrofitCallBackSin.onResponse(response.body(), null);
                }
            }

            @Override
            public void onFailure(Call<PostListBean> call, Throwable t) {
                if (retrofitCallBackSin != null) {
                    retrofitCallBackSin.onResponse(null, t);
                }
            }
        });
    }

    //删除帖子
    public void deletePost(String session, String postId, final RetrofitCallBackSin<DeletePostBean> retrofitCallBackSin) {
        // The post id is a String here, unlike the int ids used by postLike and postDetail.
        long timestamp = System.currentTimeMillis() / 1000;
        String sign = sign(timestamp, RetrofitUrl.DELETE_POST);
        retrofitInterface.deletePost(timestamp, sign, session, postId).enqueue(new Callback<DeletePostBean>() {
            @Override
            public void onResponse(Call<DeletePostBean> call, Response<DeletePostBean> response) {
                retrofitCallBackSin.onResponse(response.body(), null);
            }

            @Override
            public void onFailure(Call<DeletePostBean> call, Throwable t) {
                retrofitCallBackSin.onResponse(null, t);
            }
        });
    }

    //获取帖子未读回复数
    public void getUnreadReplyCount(String session, RetrofitCallBackSin<UnreadReplyBean> retrofitCallBackSin) {
        // Only the session is sent besides the timestamp and signature.
        long timestamp = System.currentTimeMillis() / 1000;
        String sign = sign(timestamp, RetrofitUrl.UNREAD_REPLY_COUNT);
        retrofitInterface.getUnreadReplyCount(timestamp, sign, session).enqueue(new Callback<UnreadReplyBean>() {
            @Override
            public void onResponse(Call<UnreadReplyBean> call, Response<UnreadReplyBean> response) {
                retrofitCallBackSin.onResponse(response.body(), null);
            }

            @Override
            public void onFailure(Call<UnreadReplyBean> call, Throwable t) {
                retrofitCallBackSin.onResponse(null, t);
            }
        });
    }

    //获取推荐版块贴子列表
    public void postRecommend(RetrofitCallBackSin<PostListBean> retrofitCallBackSin) {
        // Sends no session or paging, so every caller gets the same recommended list.
        long timestamp = System.currentTimeMillis() / 1000;
        String sign = sign(timestamp, RetrofitUrl.POST_RECOMMEND);
        retrofitInterface.postRecommend(timestamp, sign).enqueue(new Callback<PostListBean>() {
            @Override
            public void onResponse(Call<PostListBean> call, Response<PostListBean> response) {
                retrofitCallBackSin.onResponse(response.body(), null);
            }

            @Override
            public void onFailure(Call<PostListBean> call, Throwable t) {
                retrofitCallBackSin.onResponse(null, t);
            }
        });
    }

    /**
     * A LinkedHashMap keeps the fields in insertion order. Each call takes a fresh timestamp, so
     * building the map again gives a new signature.
     */
    private Map<String, String> commonBodyHashMap(String url, String session, String placeId, String title, String content, String type) {
        Map<String, String> map = new LinkedHashMap<>();
        long timestamp = System.currentTimeMillis() / 1000;
        map.put("timestamp", String.valueOf(timestamp));
        String sign = sign(timestamp, url);
        map.put("sign", sign);
        map.put("session", session);
        map.put("place_id", placeId);
        map.put("title", title);
        map.put("content", content);
        map.put("type", type);//image video
        return map;
    }

    // 签名：md5(KEY + 接口路径 + 时间戳 + KEY)
    private String sign(long timestamp, String url) {
        // The timestamp is appended as plain digits with no separator; for example, CAT_LIST at
        // time 1234 hashes KEY + "/api/post/cat_list1234" + KEY. Only the path is signed, so
        // changing a base URL does not change signatures.
        return Md5Util.md5Decode(RetrofitUrl.KEY + url + timestamp + RetrofitUrl.KEY);
    }
}
