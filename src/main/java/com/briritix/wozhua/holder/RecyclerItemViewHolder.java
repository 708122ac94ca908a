/*
 * Binds one post row in a feed: author, title, like and reply counts, then either an image grid or
 * a video cover, chosen by the post type. Video is not played inside the row. Instead the row
 * registers its container and play button with a GSYVideoHelper supplied through setVideoHelper,
 * which must be called before onBind binds a video post. Taps on the header, comment count, more
 * button and images are passed to the OnPostClickListener. A tap on the like count flips the local
 * like state at once and sends a like or unlike request only when a session id is present.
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

import com.bumptech.glide.Glide;
import com.shuyu.gsyvideoplayer.utils.GSYVideoHelper;
import com.briritix.wozhua.R;
import com.briritix.wozhua.bean.PostListBean;
import com.briritix.wozhua.custom.camera.CameraUtil;
import com.briritix.wozhua.request.RetrofitTopicManager;
import com.briritix.wozhua.util.MBitmapUtil;
import com.netease.nim.uikit.custom.util.RandomUtil;

import java.util.List;

/**
 * 正常显示的item，播放放在外层，点击后把view交给外层播放
 * <p>
 * <p>
 * 适用于GSYVideoPlayer
 */

public class RecyclerItemViewHolder extends RecyclerItemBaseHolder {
    /**
     * The same tag is passed to addVideoPlayer and setPlayPositionAndTag, so the helper can match
     * the play request to the row it registered.
     */
    private static final String TAG = "tag";


    private ImageView headImg;
    private TextView nickTv;
    private TextView likeTv;
    private TextView commentTv;
    private ImageView moreImg;
    private TextView titleTv;
    private ImageView oneImg;
    private ImageView twoImgOne;
    private ImageView twoImgTwo;
    private ImageView threeImgOne;
    private ImageView threeImgTwo;
    private ImageView threeImgThree;
    private FrameLayout videoContainer;
    private ImageView playImg;
    /**
     * Supplied from outside through setVideoHelper; bindVideo only sets the title and URL on this
     * builder before each start.
     */
    private GSYVideoHelper.GSYVideoHelperBuilder gsySmallVideoHelperBuilder;
    private GSYVideoHelper smallVideoHelper;
    private Context context;
    /**
     * When empty, postLike and postLikeDelete return without a request, although the like icon and
     * count still toggle locally.
     */
    private String sessionId;
    private LinearLayout twoContainer;
    private LinearLayout threeImgContainer;
    /**
     * Checked for null only before clickLikeListener; every other tap handler calls it directly.
     */
    private OnPostClickListener onPostClickListener;

    private RelativeLayout topContainer;


    public RecyclerItemViewHolder(Context context, View v, String sessionId, OnPostClickListener onPostClickListener) {
        super(v);
        this.context = context;
        this.sessionId = sessionId;
        this.onPostClickListener = onPostClickListener;
        headImg = v.findViewById(R.id.headImg);
        nickTv = v.findViewById(R.id.nickTv);
        likeTv = v.findViewById(R.id.likeTv);
        commentTv = v.findViewById(R.id.commentTv);
        moreImg = v.findViewById(R.id.moreImg);
        titleTv = v.findViewById(R.id.titleTv);
        topContainer = v.findViewById(R.id.topContainer);


        oneImg = v.findViewById(R.id.oneImg);
        twoImgOne = v.findViewById(R.id.twoImgOne);
        twoImgTwo = v.findViewById(R.id.twoImgTwo);
        threeImgOne = v.findViewById(R.id.threeImgOne);
        threeImgTwo = v.findViewById(R.id.threeImgTwo);
        threeImgThree = v.findViewById(R.id.threeImgThree);
        videoContainer = v.findViewById(R.id.videoContainer);
        playImg = v.findViewById(R.id.playImg);
        twoContainer = v.findViewById(R.id.twoContainer);
        threeImgContainer = v.findViewById(R.id.threeImgContainer);
    }

    public void onBind(final int position, PostListBean.DataBean.ListBean listBean) {
        // A null bean or type returns before any view is touched, so the row keeps whatever the
        // previous bind left in it.
        if (listBean == null || listBean.getType() == null) {
            return;
        }
        bindNormal(position, listBean);

        // Types other than "image" and "video" get only the shared fields, and the media area
        // keeps its state from the previous bind.
        if (listBean.getType().equals("image")) {
            bindImg(position, listBean);
        } else if (listBean.getType().equals("video")) {
            bindVideo(position, listBean);
        }

    }

    private void bindNormal(int position, PostListBean.DataBean.ListBean listBean) {
        nickTv.setText(listBean.getNickname());
        String avatar = listBean.getAvatar();
        //头像的加载方式  tx_1
        if (avatar.startsWith("tx_")) {
            int avatarIdByName = RandomUtil.getAvatarIdByName(avatar);
            Glide.with(context)
                    .load(avatarIdByName)
                    .error(R.mipmap.tx_2)
                    .into(headImg);
        } else {
            Glide.with(context)
                    .load(avatar)
                    .error(R.mipmap.tx_2)
                    .into(headImg);
        }

        titleTv.setText(listBean.getTitle());
        // The like count is kept as a String on the bean and parsed back to int when the like
        // button is tapped.
        likeTv.setText(listBean.getStar());

        if (listBean.isMy_star()) {
            setLikeTv(R.mipmap.like_list_green);
        } else {
            setLikeTv(R.mipmap.like_list);
        }
        // Updates the screen at once, without waiting for the server. Example: star "5" and not
        // liked sends a like request, turns the icon green, writes "6" to both the view and the
        // bean, sets my_star true and notifies clickLikeListener. An unlike counts down the same
        // way but does not notify the listener.
        likeTv.setOnClickListener(view -> {
            int count = Integer.valueOf(listBean.getStar());
            if (listBean.isMy_star()) {
                postLikeDelete(listBean);
                setLikeTv(R.mipmap.like_list);
                count -= 1;
                listBean.setMy_star(false);
            } else {
                postLike(listBean);
                setLikeTv(R.mipmap.like_list_green);
                count += 1;
                listBean.setMy_star(true);
                if (onPostClickListener != null) {
                    onPostClickListener.clickLikeListener(position, listBean);
                }
            }

            likeTv.setText(String.valueOf(count));
            listBean.setStar(String.valueOf(count));
        });
        commentTv.setText(String.valueOf(listBean.getReply()));
        // A tap on the header area opens the post's content through the listener.
        topContainer.setOnClickListener(view -> {
            //内容详情
            onPostClickListener.clickContentListener(position, listBean);
        });

        //点击评论进入评论页
        commentTv.setOnClickListener(view -> {
            //评论详情
            onPostClickListener.clickCommentListener(position, listBean);
        });
        moreImg.setOnClickListener(view -> {
            //更多
            onPostClickListener.clickMoreListener(position, listBean);
        });
    }

    private void bindImg(int position, PostListBean.DataBean.ListBean listBean) {
        videoContainer.setVisibility(View.GONE);
        playImg.setVisibility(View.GONE);
        // A null or empty image list hides all three image layouts.
        if (listBean.getImage_list() == null || listBean.getImage_list().size() == 0) {
            oneImg.setVisibility(View.GONE);
            twoContainer.setVisibility(View.GONE);
            threeImgContainer.setVisibility(View.GONE);
        } else {
            List<PostListBean.DataBean.ListBean.ImageListBean> imgList = listBean.getImage_list();
            //如果是一张
            if (imgList.size() == 1) {
                oneImg.setVisibility(View.VISIBLE);
                twoContainer.setVisibility(View.GONE);
                threeImgContainer.setVisibility(View.GONE);
                Glide.with(context).load(imgList.get(0).getUrl()).into(oneImg);
                //点击了图片进入详情
                oneImg.setOnClickListener(view -> {
                    onPostClickListener.clickContentListener(position, listBean);
                });
            }
            //两张
            else if (imgList.size() == 2) {
                oneImg.setVisibility(View.GONE);
                twoContainer.setVisibility(View.VISIBLE);
                threeImgContainer.setVisibility(View.GONE);
                twoContainer.setOnClickListener(view -> {
                    onPostClickListener.clickContentListener(position, listBean);
                });
                Glide.with(context).load(imgList.get(0).getUrl()).into(twoImgOne);
                Glide.with(context).load(imgList.get(1).getUrl()).into(twoImgTwo);
            }
            //三张，多张忽略
            else {
                oneImg.setVisibility(View.GONE);
                twoContainer.setVisibility(View.GONE);
                threeImgContainer.setVisibility(View.VISIBLE);
                threeImgContainer.setOnClickListener(view -> {
                    onPostClickListener.clickContentListener(position, listBean);
                });
                Glide.with(context).load(imgList.get(0).getUrl()).into(threeImgOne);
                Glide.with(context).load(imgList.get(1).getUrl()).into(threeImgTwo);
                Glide.with(context).load(imgList.get(2).getUrl()).into(threeImgThree);
            }
        }
    }

    private void bindVideo(final int position, final PostListBean.DataBean.ListBean videoBean) {
        oneImg.setVisibility(View.GONE);
        twoContainer.setVisibility(View.GONE);
        threeImgContainer.setVisibility(View.GONE);
        videoContainer.setVisibility(View.VISIBLE);
        playImg.setVisibility(View.VISIBLE);
        String thumb_url = videoBean.getThumb_url();
        // Thumbnail sizes arrive as strings and are parsed here, so they must hold integers.
        int thumb_width = Integer.valueOf(videoBean.getThumb_width());
        int thumb_height = Integer.valueOf(videoBean.getThumb_height());
        //竖向封面只占屏幕宽度的3/5
        Pair<Integer, Integer> viewSize = null;
        // A missing cover, one equal to the fixed address string, or a cover that is not taller
        // than it is wide sizes against the full screen width. A portrait cover gets 3/5 of the
        // width. For example, a 1080 px screen and a 720x1280 cover pass 648 to getImageViewWH.
        if (TextUtils.isEmpty(thumb_url) || thumb_url.equals("http://niupivideo.oss-cn-beijing.aliyuncs.com/") || thumb_height <= thumb_width) {
            //获取屏幕宽度
            int screenWidth = CameraUtil.getScreenSize((Activity) context).getWidth();
            viewSize = MBitmapUtil.getImageViewWH(screenWidth, thumb_width, thumb_height);
        } else {
            //获取屏幕宽度
            int screenWidth = CameraUtil.getScreenSize((Activity) context).getWidth()*3/5;
            viewSize = MBitmapUtil.getImageViewWH(screenWidth, thumb_width, thumb_height);
        }

        // If either thumbnail side is 0, the computed size is ignored and the container uses full
        // width with a fixed 550 px height.
        if (thumb_height != 0 && thumb_width != 0) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(viewSize.first, viewSize.second);
            videoContainer.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 550);
            videoContainer.setLayoutParams(params);
        }

        //真的没有图像返回的时候
        if (TextUtils.isEmpty(thumb_url) || thumb_url.equals("http://niupivideo.oss-cn-beijing.aliyuncs.com/")) {
            thumb_url = videoBean.getVideo_url();
        }
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(context)
                .load(thumb_url)
                .into(imageView);

        // Registers this row with the shared helper: its position, cover view, tag, the container
        // to play in, and the button that starts playback.
        smallVideoHelper.addVideoPlayer(position, imageView, TAG, videoContainer, playImg);
        playImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The play position and tag are set first, then every row is rebound through
                // notifyDataSetChanged. Title and URL go on the shared builder right before
                // startPlay, so the helper plays this row's video.
                smallVideoHelper.setPlayPositionAndTag(position, TAG);
                getRecyclerBaseAdapter().notifyDataSetChanged();
                gsySmallVideoHelperBuilder
                        .setVideoTitle("")
                        .setUrl(videoBean.getVideo_url());
                smallVideoHelper.startPlay();
            }
        });
    }

    /**
     * Must run before onBind for any video post, because bindVideo and its play handler use both
     * objects without a null check.
     */
    public void setVideoHelper(GSYVideoHelper smallVideoHelper, GSYVideoHelper.GSYVideoHelperBuilder gsySmallVideoHelperBuilder) {
        this.smallVideoHelper = smallVideoHelper;
        this.gsySmallVideoHelperBuilder = gsySmallVideoHelperBuilder;
    }

    /**
     * 设置点赞图标的样式
     *
     * @param imageId
     */
    private void setLikeTv(int imageId) {
        // The icon is fixed at 40 by 40 pixels. setCompoundDrawables draws it with exactly these
        // bounds, so without setBounds it would not be sized.
        Drawable drawable = context.getResources().getDrawable(imageId);
        drawable.setBounds(0, 0, 40, 40);
        likeTv.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * 用户点赞,
     */
    private void postLike(PostListBean.DataBean.ListBean listBean) {
        // With no session id the request is skipped silently, after the click handler has already
        // toggled the local state.
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        // The post id is parsed to int for the request. A null response does nothing, and only
        // code 0 shows a toast; other codes are ignored and the local state is not rolled back.
        RetrofitTopicManager.getInstance().postLike(sessionId, Integer.valueOf(listBean.getId()), (response, t) -> {
            if (response == null) {
                return;
            }

            if (response.getCode() == 0) {
                Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 取消赞
     */
    private void postLikeDelete(PostListBean.DataBean.ListBean listBean) {
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        // This mirrors postLike: an empty session skips the request, and only a response with code
        // 0 shows the unlike toast.
        RetrofitTopicManager.getInstance().postLikeDelete(sessionId, Integer.valueOf(listBean.getId()), (response, t) -> {
            if (response == null) {
                return;
            }

            if (response.getCode() == 0) {
                Toast.makeText(context, "取消点赞", Toast.LENGTH_SHORT).show();
            }
        });
    }


}
