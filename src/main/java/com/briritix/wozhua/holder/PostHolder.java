/*
 * Binds one post from a feed list into a RecyclerView row: author, title, like and comment counts,
 * then either a grid of one, two or three pictures or an inline video player, picked by the post's
 * type string. onBind always runs bindNormal first for the shared header and counters, then
 * bindImg or bindVideo. Each of those hides the other layout's views, because a recycled row may
 * still show the previous post's layout. Clicks are forwarded to an OnPostClickListener with the
 * row position and the bean. A like click updates the bean and the view at once, and a request is
 * sent only when a session id is set.
 */
package com.briritix.wozhua.holder;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.briritix.wozhua.R;
import com.briritix.wozhua.bean.PostListBean;
import com.briritix.wozhua.custom.camera.CameraUtil;
import com.briritix.wozhua.custom.widget.MGsyVideoView;
import com.briritix.wozhua.request.RetrofitTopicManager;
import com.briritix.wozhua.util.MBitmapUtil;
import com.netease.nim.uikit.custom.util.RandomUtil;

import java.util.List;

public class PostHolder extends RecyclerView.ViewHolder {

    /**
     * Passed to the video builder as the play tag, so every row built by this class shares one
     * tag.
     */
    public static final String TAG = "tag";

    private MGsyVideoView mGsyVideoView;

    // normal
    private ImageView headImg;
    private TextView nickTv;
    private TextView likeTv;
    private TextView commentTv;
    private ImageView moreImg;
    private TextView titleTv;
    private RelativeLayout topContainer;

    // img
    private ImageView oneImg;
    private ImageView twoImgOne;
    private ImageView twoImgTwo;
    private ImageView threeImgOne;
    private ImageView threeImgTwo;
    private ImageView threeImgThree;
    private LinearLayout twoContainer;
    private LinearLayout threeImgContainer;

    // video
    private FrameLayout videoContainer;
    private ImageView coverImg;
    private ImageView playImg;

    private Context context;
    private String sessionId;

    /**
     * One builder per holder, reconfigured and applied to mGsyVideoView on each bindVideo, so a
     * recycled row replaces the previous post's URL, position and callbacks.
     */
    private GSYVideoOptionBuilder gsyVideoOptionBuilder;

    /**
     * May be null; the like, progress, video-icon and cover handlers check for null, while the
     * header, comment, more and image-grid clicks call it directly.
     */
    private OnPostClickListener onPostClickListener;

    /**
     * Looks up every child view once, so the item layout must contain every id used here, even
     * though only one of the image or video sections is shown per post.
     */
    public PostHolder(@NonNull View itemView, Context context, String sessionId,
                      OnPostClickListener onPostClickListener) {
        super(itemView);
        this.context = context;
        this.sessionId = sessionId;
        this.onPostClickListener = onPostClickListener;
        gsyVideoOptionBuilder = new GSYVideoOptionBuilder();
        mGsyVideoView = itemView.findViewById(R.id.mGsyVideoView);

        headImg = itemView.findViewById(R.id.headImg);
        nickTv = itemView.findViewById(R.id.nickTv);
        likeTv = itemView.findViewById(R.id.likeTv);
        commentTv = itemView.findViewById(R.id.commentTv);
        moreImg = itemView.findViewById(R.id.moreImg);
        titleTv = itemView.findViewById(R.id.titleTv);
        topContainer = itemView.findViewById(R.id.topContainer);

        oneImg = itemView.findViewById(R.id.oneImg);
        twoImgOne = itemView.findViewById(R.id.twoImgOne);
        twoImgTwo = itemView.findViewById(R.id.twoImgTwo);
        threeImgOne = itemView.findViewById(R.id.threeImgOne);
        threeImgTwo = itemView.findViewById(R.id.threeImgTwo);
        threeImgThree = itemView.findViewById(R.id.threeImgThree);
        twoContainer = itemView.findViewById(R.id.twoContainer);
        threeImgContainer = itemView.findViewById(R.id.threeImgContainer);

        videoContainer = itemView.findViewById(R.id.videoContainer);
        coverImg = itemView.findViewById(R.id.coverImg);
        playImg = itemView.findViewById(R.id.playImg);
    }

    /**
     * Binds without autoplay.
     */
    public void onBind(int position, PostListBean.DataBean.ListBean postBean) {
        onBind(position, postBean, false);
    }

    /**
     * A null bean or null type leaves the row untouched, still showing whatever the recycled view
     * last displayed; a type other than "image" or "video" gets only the shared header.
     */
    public void onBind(int position, PostListBean.DataBean.ListBean postBean, boolean autoplay) {
        if (postBean == null || postBean.getType() == null) {
            return;
        }
        bindNormal(position, postBean);
        if (postBean.getType().equals("image")) {
            bindImg(position, postBean);
        } else if (postBean.getType().equals("video")) {
            bindVideo(position, postBean, autoplay);
        }
    }

    /**
     * Fills the header, title and counters and wires their clicks; shared by both post types.
     */
    private void bindNormal(int position, PostListBean.DataBean.ListBean postBean) {
        nickTv.setText(postBean.getNickname());
        String avatar = postBean.getAvatar();
        // Avatars starting with "tx_" name a bundled image resolved through RandomUtil, anything
        // else is loaded as a URL; both fall back to tx_2 on error.
        if (avatar.startsWith("tx_")) {
            int avatarIdByName = RandomUtil.getAvatarIdByName(avatar);
            Glide.with(context).load(avatarIdByName).error(R.mipmap.tx_2).into(headImg);
        } else {
            Glide.with(context).load(avatar).error(R.mipmap.tx_2).into(headImg);
        }
        titleTv.setText(postBean.getTitle());
        likeTv.setText(postBean.getStar());
        if (postBean.isMy_star()) {
            setLikeTv(R.mipmap.like_list_green);
        } else {
            setLikeTv(R.mipmap.like_list);
        }
        // The listener captures this bean, so toggling edits the bean itself and the change
        // survives rebinding of the same list item.
        likeTv.setOnClickListener(v -> {
            // getStar must hold a decimal integer string, since Integer.valueOf parses it.
            // Example: star "12" with my_star false posts a like, turns the icon green, sets
            // my_star true, notifies clickLikeListener and shows "13". Clicking again unlikes and
            // returns to "12" without notifying the listener.
            int likeCount = Integer.valueOf(postBean.getStar());
            if (postBean.isMy_star()) {
                postLikeDelete(postBean);
                setLikeTv(R.mipmap.like_list);
                likeCount -= 1;
                postBean.setMy_star(false);
            } else {
                postLike(postBean);
                setLikeTv(R.mipmap.like_list_green);
                likeCount += 1;
                postBean.setMy_star(true);
                if (onPostClickListener != null) {
                    onPostClickListener.clickLikeListener(position, postBean);
                }
            }
            // View and bean are written together so a later rebind shows the same count.
            likeTv.setText(String.valueOf(likeCount));
            postBean.setStar(String.valueOf(likeCount));
        });
        commentTv.setText(String.valueOf(postBean.getReply()));
        topContainer.setOnClickListener(view -> onPostClickListener.clickContentListener(position, postBean));
        commentTv.setOnClickListener(view -> onPostClickListener.clickCommentListener(position, postBean));
        moreImg.setOnClickListener(view -> onPostClickListener.clickMoreListener(position, postBean));
    }

    /**
     * Layout depends only on list size: 0 hides all three sections, 1 uses oneImg, 2 the two-image
     * row, and 3 or more the three-image row, in which images past the third are not shown.
     */
    private void bindImg(int position, PostListBean.DataBean.ListBean postBean) {
        videoContainer.setVisibility(View.GONE);
        if (postBean.getImage_list() == null || postBean.getImage_list().size() == 0) {
            oneImg.setVisibility(View.GONE);
            twoContainer.setVisibility(View.GONE);
            threeImgContainer.setVisibility(View.GONE);
        } else {
            List<PostListBean.DataBean.ListBean.ImageListBean> imgList = postBean.getImage_list();
            if (imgList.size() == 1) {
                oneImg.setVisibility(View.VISIBLE);
                twoContainer.setVisibility(View.GONE);
                threeImgContainer.setVisibility(View.GONE);
                Glide.with(context).load(imgList.get(0).getUrl()).into(oneImg);
                oneImg.setOnClickListener(view -> onPostClickListener.clickContentListener(position, postBean));
            } else if (imgList.size() == 2) {
                oneImg.setVisibility(View.GONE);
                twoContainer.setVisibility(View.VISIBLE);
                threeImgContainer.setVisibility(View.GONE);
                twoContainer.setOnClickListener(view -> onPostClickListener.clickContentListener(position, postBean));
                Glide.with(context).load(imgList.get(0).getUrl()).into(twoImgOne);
                Glide.with(context).load(imgList.get(1).getUrl()).into(twoImgTwo);
            } else {
                oneImg.setVisibility(View.GONE);
                twoContainer.setVisibility(View.GONE);
                threeImgContainer.setVisibility(View.VISIBLE);
                threeImgContainer.setOnClickListener(view -> onPostClickListener.clickContentListener(position, postBean));
                Glide.with(context).load(imgList.get(0).getUrl()).into(threeImgOne);
                Glide.with(context).load(imgList.get(1).getUrl()).into(threeImgTwo);
                Glide.with(context).load(imgList.get(2).getUrl()).into(threeImgThree);
            }
        }
    }

    /**
     * Sizes the player and cover from the thumbnail dimensions, picks a cover image, configures
     * the player and routes its events to the listener. context must be an Activity, since it is
     * cast for screen size and runOnUiThread.
     */
    private void bindVideo(int position, PostListBean.DataBean.ListBean videoBean, boolean autoplay) {
        oneImg.setVisibility(View.GONE);
        twoContainer.setVisibility(View.GONE);
        threeImgContainer.setVisibility(View.GONE);
        videoContainer.setVisibility(View.VISIBLE);

        final String thumbUrl = videoBean.getThumb_url();
        // Thumbnail width and height come as strings and are parsed as integers, so they must be
        // numeric.
        int tWidth = Integer.valueOf(videoBean.getThumb_width());
        int tHeight = Integer.valueOf(videoBean.getThumb_height());
        Pair<Integer, Integer> pair;
        // Landscape or square thumbnails, and posts with no real thumbnail (empty or equal to the
        // fixed URL compared here), are sized against the full screen width; portrait thumbnails
        // against 3/5 of it. Example: screen width 1080 with a 720x1280 thumbnail gives a base
        // width of 1080*3/5 = 648 passed to getImageViewWH.
        if (TextUtils.isEmpty(thumbUrl) || thumbUrl.equals("http://niupivideo" +
                ".oss-cn-beijing.aliyuncs.com/") || tHeight <= tWidth) {
            // 按屏幕宽度计算
            pair = MBitmapUtil.getImageViewWH(CameraUtil.getScreenSize((Activity) context).getWidth(),
                    tWidth, tHeight);
        } else {
            // 竖向封面按屏幕宽度的3/5计算
            pair = MBitmapUtil.getImageViewWH(CameraUtil.getScreenSize((Activity) context).getWidth() * 3 / 5,
                    tWidth, tHeight);
        }

        RelativeLayout.LayoutParams params;
        FrameLayout.LayoutParams vplayParams;
        // With a zero dimension the computed pair is not used and the container, player and cover
        // get full width by a fixed 550 px height.
        if (tHeight == 0 || tWidth == 0) {
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 550);
            videoContainer.setLayoutParams(params);

            vplayParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 550);
            mGsyVideoView.setLayoutParams(vplayParams);
            coverImg.setLayoutParams(vplayParams);
        } else {
            params = new RelativeLayout.LayoutParams(pair.first, pair.second);
            videoContainer.setLayoutParams(params);

            vplayParams = new FrameLayout.LayoutParams(pair.first, pair.second);
            mGsyVideoView.setLayoutParams(vplayParams);
            coverImg.setLayoutParams(vplayParams);
        }

        // Without a usable thumbnail the video URL itself is handed to Glide as the cover source.
        String thumb = thumbUrl;
        if (TextUtils.isEmpty(thumbUrl) || thumbUrl.equals("http://niupivideo.oss-cn-beijing" +
                ".aliyuncs.com/")) {
            thumb = videoBean.getVideo_url();
        }
        // A fresh ImageView for each bind becomes the player's own thumbnail, separate from
        // coverImg which overlays the player.
        ImageView imageView = new ImageView(context);
        Glide.with(context).load(thumb).centerCrop().into(imageView);

        coverImg.setVisibility(View.VISIBLE);
        playImg.setVisibility(View.VISIBLE);
        Glide.with(context).load(thumb).centerCrop().into(coverImg);

        // Touch gestures and caching are off; the position lets the shared manager relate playback
        // to this row.
        String url = videoBean.getVideo_url();
        gsyVideoOptionBuilder
                .setIsTouchWiget(false)
                .setUrl(url)
                .setVideoTitle("")
                .setCacheWithPlay(false)
                .setRotateViewAuto(true) // 进入全屏时是否旋转到全屏横向
                .setLockLand(true)  // 进入全屏后是否横向
                .setPlayTag(TAG)
                .setShowFullAnimation(true) // 是否使用全屏动画效果
                .setNeedLockFull(true)
                .setPlayPosition(position)
                .setVideoAllCallBack(new GSYSampleCallBack() {
                    // Starts muted while inline; only fullscreen playback has sound.
                    @Override
                    public void onPrepared(String url, Object... objects) {
                        super.onPrepared(url, objects);
                        // 非全屏时静音
                        if (!mGsyVideoView.isIfCurrentIsFullscreen()) {
                            GSYVideoManager.instance().setNeedMute(true);
                        }
                    }

                    // Leaving fullscreen mutes again to restore the inline rule.
                    @Override
                    public void onQuitFullscreen(String url, Object... objects) {
                        super.onQuitFullscreen(url, objects);
                        // 退出全屏静音
                        GSYVideoManager.instance().setNeedMute(true);
                    }

                    // Unmutes in fullscreen and sets the fullscreen title from the first callback
                    // argument, so objects must hold a String at index 0.
                    @Override
                    public void onEnterFullscreen(String url, Object... objects) {
                        super.onEnterFullscreen(url, objects);
                        // 全屏取消静音
                        GSYVideoManager.instance().setNeedMute(false);
                        mGsyVideoView.getCurrentPlayer().getTitleTextView().setText((String) objects[0]);
                    }
                }).build(mGsyVideoView);

        // 隐藏视频标题
        mGsyVideoView.getTitleTextView().setVisibility(View.GONE);
        // 隐藏返回键
        mGsyVideoView.getBackButton().setVisibility(View.GONE);
        // 隐藏全屏按钮
        mGsyVideoView.getFullscreenButton().setVisibility(View.GONE);
        // 设置封面
        mGsyVideoView.setThumbImageView(imageView);

        // Only the percentage progress is forwarded, together with the row position and bean.
        mGsyVideoView.setGSYVideoProgressListener((progress, secProgress, currentPosition, duration) -> {
            if (onPostClickListener != null) {
                onPostClickListener.onVideoProgressUpdate(progress, position, videoBean);
            }
        });

        // 是否显示播放图标
        mGsyVideoView.setShowPlayIcon(autoplay);
        // Preparation hides the play icon first, then the cover once the player has finished
        // preparing; both are posted to the UI thread because these callbacks need not run on it.
        mGsyVideoView.setOnVideoPrepareListener(new MGsyVideoView.OnVideoPrepareListener() {
            @Override
            public void onPrepared() {
                ((Activity) context).runOnUiThread(() -> playImg.setVisibility(View.GONE));
            }

            @Override
            public void onPreparedEnd() {
                ((Activity) context).runOnUiThread(() -> coverImg.setVisibility(View.GONE));
            }
        });

        // Returning true from the listener lets it claim the start-icon or surface-toggle event;
        // double taps are never claimed, and with no listener nothing is claimed.
        mGsyVideoView.setOnClickGsyIconListener(new MGsyVideoView.OnClickGsyIconListener() {
            @Override
            public boolean clickStartIcon() {
                if (onPostClickListener!= null) {
                    return onPostClickListener.clickVideoStartIcon(position, videoBean);
                }
                return false;
            }

            @Override
            public boolean touchDoubleTap(float x, float y) {
                return false;
            }

            @Override
            public boolean onClickUiToggle() {
                if (onPostClickListener != null) {
                    return onPostClickListener.touchSurfaceDown(position, videoBean);
                }
                return false;
            }
        });

        // Both the player's thumbnail and the overlaid cover report the same cover click.
        mGsyVideoView.getThumbImageView().setOnClickListener(view -> {
            if (onPostClickListener != null) {
                onPostClickListener.clickCoverImgListener(position, videoBean);
            }
        });

        coverImg.setOnClickListener(view -> {
            if (onPostClickListener != null) {
                onPostClickListener.clickCoverImgListener(position, videoBean);
            }
        });
        // With autoplay the play icon also starts playback muted before notifying; without
        // autoplay it only notifies. With no listener the click does nothing.
        playImg.setOnClickListener(view -> {
            if (onPostClickListener != null) {
                if (autoplay) {
                    GSYVideoManager.instance().setNeedMute(true);
                    mGsyVideoView.startPlayLogic();
                }
                onPostClickListener.clickVideoStartIcon(position, videoBean);
            }
        });
    }

    /**
     * Shared by bind and toggle so both icon states use the same drawable size.
     */
    private void setLikeTv(int imgId) {
        Drawable drawable = context.getResources().getDrawable(imgId);
        // setCompoundDrawables draws nothing unless bounds are set, so a fixed 40 by 40 px box is
        // given.
        drawable.setBounds(0, 0, 40, 40);
        likeTv.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Skipped without a session id, while the like still shows locally; the post id must parse as
     * an integer.
     */
    private void postLike(PostListBean.DataBean.ListBean postBean) {
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        // A toast appears only for response code 0; failures and throwables are silent and the
        // local like state is not reverted.
        RetrofitTopicManager.getInstance().postLike(sessionId, Integer.valueOf(postBean.getId()), (response, throwable) -> {
            if (response != null && response.getCode() == 0) {
                Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Mirrors postLike for removing a like, with the same session check and the same silent
     * failure handling.
     */
    private void postLikeDelete(PostListBean.DataBean.ListBean postBean) {
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        RetrofitTopicManager.getInstance().postLikeDelete(sessionId, Integer.valueOf(postBean.getId()), (response, throwable) -> {
            if (response != null && response.getCode() == 0) {
                Toast.makeText(context, "取消点赞", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
