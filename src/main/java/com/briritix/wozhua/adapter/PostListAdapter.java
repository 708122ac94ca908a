/*
 * Drives a RecyclerView of posts: when the post list is empty it shows one placeholder row, either
 * a spinner or a text, otherwise one row per post. Callers replace the data with setPostList or
 * append with addPostList, which skips ids already loaded. loadIdList is kept index-for-index with
 * postList, so delete and update can change both by position. Each row binds author, title, like
 * and comment counts, then shows up to three images or a video player depending on the post type.
 * Taps and video events go to an OnPostClickListener, and like toggles also send a request using a
 * token read once at construction.
 */
package com.briritix.wozhua.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.briritix.wozhua.R;
import com.briritix.wozhua.activity.PlayVideoActivity;
import com.briritix.wozhua.bean.NormalPostBean;
import com.briritix.wozhua.bean.PostListBean;
import com.briritix.wozhua.bean.UserInfoBean;
import com.briritix.wozhua.custom.camera.CameraUtil;
import com.briritix.wozhua.custom.widget.MGsyVideoView;
import com.briritix.wozhua.holder.EmptyHolder;
import com.briritix.wozhua.request.RetrofitCallBackSin;
import com.briritix.wozhua.request.RetrofitTopicManager;
import com.briritix.wozhua.util.MBitmapUtil;
import com.netease.nim.uikit.custom.util.RandomUtil;
import com.briritix.wozhua.util.SpUtil;

import java.util.ArrayList;
import java.util.List;

public class PostListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes: getItemViewType returns EMPTY only while postList is empty, and
     * onCreateViewHolder switches on these values to choose the layout.
     */
    private static final int EMPTY = 0;
    private static final int NORMAL = 1;
    private Context context;
    /**
     * Backing list for post rows, and getData hands out this same object, so a caller changing it
     * changes what the adapter shows without any notify call.
     */
    private List<PostListBean.DataBean.ListBean> postList = new ArrayList<>();
    /**
     * Ids in the same order as postList, so index n here is always the id of postList index n;
     * addPostList searches it to skip posts already shown.
     */
    private List<String> loadIdList = new ArrayList<>();

    /**
     * Read only when the placeholder row binds: true hides the progress bar and shows the text,
     * false shows the progress bar and hides the text.
     */
    private boolean isEmpty = false;//空数据 没有数据
    /**
     * Stays null when there is no stored user info or its token is empty, and postLike and
     * postLikeDelete then return without sending anything.
     */
    private String sessionId;
    private OnPostClickListener onPostClickListener;

    /**
     * The context is used for Glide, resources and startActivity, and is cast to Activity when a
     * video row is sized, so it must be an Activity if any video post will be bound.
     */
    public PostListAdapter(Context context) {
        this.context = context;
        initSession();
    }

    /**
     * Reads the stored token once; a token saved after this adapter is built is not picked up.
     */
    private void initSession() {
        UserInfoBean.DataBean userInfo = SpUtil.getInstance(context).getUserInfo();
        if (userInfo != null) {
            String my_token = userInfo.getMy_token();
            if (!TextUtils.isEmpty(my_token)) {
                sessionId = my_token;
            }
        }
    }

    /**
     * Notifies so the placeholder row rebinds with the new state; while posts are present there is
     * no placeholder row and the flag has no visible effect.
     */
    public void setEmpty(boolean isEmpty) {
        this.isEmpty = isEmpty;
        notifyDataSetChanged();
    }

    /**
     * Clears both lists and refills them in the same order; unlike addPostList it does not skip
     * duplicate ids, so two posts with the same id both appear here.
     */
    public void setPostList(List<PostListBean.DataBean.ListBean> list) {
        this.postList.clear();
        this.loadIdList.clear();
        postList.addAll(list);
        for (PostListBean.DataBean.ListBean bean : list) {
            loadIdList.add(bean.getId());
        }
        notifyDataSetChanged();
    }

    /**
     * Appends only posts whose id is not yet in loadIdList, and adds each new id as it goes, so
     * repeats inside the incoming list are skipped too. Example: loaded ids 1,2 and incoming 2,3,3
     * appends only the first post with id 3. The contains search is linear, so each call costs
     * more as the list grows.
     */
    public void addPostList(List<PostListBean.DataBean.ListBean> list) {
        for (PostListBean.DataBean.ListBean bean : list) {
            if (!this.loadIdList.contains(bean.getId())) {
                postList.add(bean);
                this.loadIdList.add(bean.getId());
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<PostListBean.DataBean.ListBean> getData() {
        return this.postList;
    }

    public void setOnPostClickListener(OnPostClickListener onPostClickListener) {
        this.onPostClickListener = onPostClickListener;
    }

    /**
     * 删除列表中结个数据
     *
     * @param position
     */
    public void delete(int position) {
        // Positions at or past the end are ignored, while a negative position makes remove throw.
        // Both lists lose the same index so they stay aligned, and the full notify rebinds every
        // row so the positions captured by listeners are refreshed. Removing the last post
        // switches the placeholder to its text state.
        if (this.postList.size() > position) {
            this.postList.remove(position);
            this.loadIdList.remove(position);
            notifyDataSetChanged();
            if (this.postList.size() == 0) {
                setEmpty(true);
            }
        }
    }

    /**
     * 更新列表中一个数据
     * @param position
     * @param listBean
     */
    public void update(int position, PostListBean.DataBean.ListBean listBean) {
        // There is no bounds check, so a position outside the list makes set throw
        // IndexOutOfBoundsException. The id list is updated at the same index to keep the two
        // lists aligned.
        this.postList.set(position, listBean);
        this.loadIdList.set(position, listBean.getId());
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // i is the view type from getItemViewType; any value other than EMPTY or NORMAL falls
        // through and returns null.
        switch (i) {
            case EMPTY:
                View loadingView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.loading_layout, viewGroup, false);
                return new EmptyHolder(loadingView);
            case NORMAL:
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.post_list_item, viewGroup, false);
                return new PostDetailHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof EmptyHolder) {
            if (isEmpty) {//dismiss
                ((EmptyHolder) viewHolder).progressBar.setVisibility(View.GONE);
                ((EmptyHolder) viewHolder).textView.setVisibility(View.VISIBLE);
            } else {//running
                ((EmptyHolder) viewHolder).progressBar.setVisibility(View.VISIBLE);
                ((EmptyHolder) viewHolder).textView.setVisibility(View.GONE);
            }
        } else if (viewHolder instanceof PostDetailHolder) {
            // i is a valid index here because post rows exist only when postList is non-empty, and
            // then the item count equals its size.
            PostListBean.DataBean.ListBean listBean = this.postList.get(i);
            ((PostDetailHolder) viewHolder).setData(listBean, i);
        }

    }

    @Override
    public int getItemCount() {
        // The extra row when empty is the placeholder. Example: no posts gives 1, five posts gives
        // 5.
        return postList == null || this.postList.size() == 0 ? 1 : this.postList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (this.postList == null || this.postList.size() == 0) {
            return EMPTY;
        }
        return NORMAL;
    }

    /**
     * Finds its views once in the constructor and fills them again through setData on every bind.
     * Each bind replaces the click listeners, because setOnClickListener keeps only the latest
     * one, so a recycled row reports its current post and position rather than an old one.
     */
    public class PostDetailHolder extends RecyclerView.ViewHolder {
        private ImageView headImg;
        private TextView nickTv;
        private TextView titleTv;
        private TextView likeTv;
        private TextView commentTv;
        private ImageView moreImg;
        private RelativeLayout topContainer;

        private ImageView oneImg;//一张大图
        private ImageView twoImgOne;
        private ImageView twoImgTwo;
        private ImageView threeImgOne;
        private ImageView threeImgTwo;
        private ImageView threeImgThree;
        private LinearLayout twoContainer;
        private LinearLayout threeImgContainer;

        /**
         * Public, so code outside the adapter can reach the video player of a bound row.
         */
        public MGsyVideoView normalGSYVideoPlayer;

        public PostDetailHolder(@NonNull View itemView) {
            super(itemView);
            this.headImg = itemView.findViewById(R.id.headImg);
            this.nickTv = itemView.findViewById(R.id.nickTv);
            this.likeTv = itemView.findViewById(R.id.likeTv);
            this.commentTv = itemView.findViewById(R.id.commentTv);
            this.moreImg = itemView.findViewById(R.id.moreImg);
            this.titleTv = itemView.findViewById(R.id.titleTv);
            this.topContainer = itemView.findViewById(R.id.topContainer);

            this.oneImg = itemView.findViewById(R.id.oneImg);
            this.twoImgOne = itemView.findViewById(R.id.twoImgOne);
            this.twoImgTwo = itemView.findViewById(R.id.twoImgTwo);
            this.threeImgOne = itemView.findViewById(R.id.threeImgOne);
            this.threeImgTwo = itemView.findViewById(R.id.threeImgTwo);
            this.threeImgThree = itemView.findViewById(R.id.threeImgThree);
            this.normalGSYVideoPlayer = itemView.findViewById(R.id.normalGsyVideo);
            this.twoContainer = itemView.findViewById(R.id.twoContainer);
            this.threeImgContainer = itemView.findViewById(R.id.threeImgContainer);
        }

        /**
         * 给控件加载数据
         *
         * @param listBean
         */
        private void setData(final PostListBean.DataBean.ListBean listBean, final int position) {
            nickTv.setText(listBean.getNickname());
            String avatar = listBean.getAvatar();
            // An avatar starting with "tx_" is resolved to a bundled resource id through
            // RandomUtil, and any other value is passed to Glide as a location to load. Both paths
            // fall back to tx_2 on error, and a null avatar throws at startsWith.
            if (avatar.startsWith("tx_")) {//说明是内置图片
                int avatarRes = RandomUtil.getAvatarIdByName(avatar);
                Glide.with(context).load(avatarRes).error(R.mipmap.tx_2).into(headImg);
            } else {
                Glide.with(context).load(avatar).error(R.mipmap.tx_2).into(headImg);
            }

            titleTv.setText(listBean.getTitle());

            likeTv.setText(listBean.getStar());
            if (listBean.isMy_star()) {
                setLikeTv(R.mipmap.like_list_green);
            } else {
                setLikeTv(R.mipmap.like_list);
            }
            // Toggles the like locally and at once. The count is parsed with Integer.valueOf, so a
            // non-numeric star string throws NumberFormatException. Example: star "7" and not
            // liked sends postLike, turns the icon green, shows and stores "8", sets my_star and
            // calls clickLikeListener; a second tap sends postLikeDelete and returns to "7". The
            // listener is called only when liking, and writing into the bean keeps the new state
            // when the row rebinds.
            likeTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int likeNum = Integer.valueOf(listBean.getStar());
                    if (listBean.isMy_star()) {
                        postLikeDelete(listBean);
                        setLikeTv(R.mipmap.like_list);
                        likeNum--;
                        listBean.setMy_star(false);
                    } else {
                        postLike(listBean);
                        setLikeTv(R.mipmap.like_list_green);
                        likeNum++;
                        listBean.setMy_star(true);

                        if(onPostClickListener != null){
                            onPostClickListener.clickLikeListener(position,listBean);
                        }
                    }
                    likeTv.setText(String.valueOf(likeNum));
                    listBean.setStar(String.valueOf(likeNum));

                }
            });

            commentTv.setText(String.valueOf(listBean.getReply()));

            //内容点击
            topContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPostClickListener.clickContentListener(position, listBean);
                }
            });

            //点击了评论
            commentTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPostClickListener.clickCommentListener(position, listBean);
                }
            });

            //点击了更多
            moreImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPostClickListener.clickMoreListener(position, listBean);
                }
            });

            // Runs last, after the text and like state, so the row shows either images or video
            // for this post.
            parseImgVideo(listBean, position);//设置图片或者视频
        }

        /**
         * 设置图片或者视频
         *
         * @param listBean
         * @param position
         */
        private void parseImgVideo(final PostListBean.DataBean.ListBean listBean, final int position) {
            // Only the exact type "image" takes the image branch; any other value, including an
            // unknown one, is treated as video, and a null type throws at equals.
            String type = listBean.getType();
            if (type.equals("image")) {//是图片类型的
                normalGSYVideoPlayer.setVisibility(View.GONE);
                // With no images, all three image layouts are hidden, and the video player is
                // already hidden above.
                if (listBean.getImage_list() == null || listBean.getImage_list().size() == 0) {
                    oneImg.setVisibility(View.GONE);
                    twoContainer.setVisibility(View.GONE);
                    threeImgContainer.setVisibility(View.GONE);
                } else {
                    List<PostListBean.DataBean.ListBean.ImageListBean> imageList = listBean.getImage_list();
                    // Exactly one image uses the large view, exactly two use the pair layout, and
                    // three or more use the triple layout with only the first three images loaded.
                    if (imageList.size() == 1) {
                        //展示一张图片
                        oneImg.setVisibility(View.VISIBLE);
                        twoContainer.setVisibility(View.GONE);
                        threeImgContainer.setVisibility(View.GONE);
                        Glide.with(context).load(imageList.get(0).getUrl()).into(oneImg);
                        oneImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onPostClickListener.clickContentListener(position, listBean);
                            }
                        });
                    } else if (imageList.size() == 2) {
                        //展示两张图片
                        oneImg.setVisibility(View.GONE);
                        twoContainer.setVisibility(View.VISIBLE);
                        threeImgContainer.setVisibility(View.GONE);

                        // Only the container is made clickable here, not the two image views
                        // inside it, so taps on it open the content like a tap on the top area.
                        twoContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onPostClickListener.clickContentListener(position, listBean);
                            }
                        });

                        Glide.with(context).load(imageList.get(0).getUrl()).into(twoImgOne);
                        Glide.with(context).load(imageList.get(1).getUrl()).into(twoImgTwo);
                    } else {
                        //展示三张图片
                        oneImg.setVisibility(View.GONE);
                        twoContainer.setVisibility(View.GONE);
                        threeImgContainer.setVisibility(View.VISIBLE);
                        // Same as the pair layout: the container forwards to clickContentListener,
                        // and any images after the third are never shown.
                        threeImgContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onPostClickListener.clickContentListener(position, listBean);
                            }
                        });

                        Glide.with(context).load(imageList.get(0).getUrl()).into(threeImgOne);
                        Glide.with(context).load(imageList.get(1).getUrl()).into(threeImgTwo);
                        Glide.with(context).load(imageList.get(2).getUrl()).into(threeImgThree);
                    }
                }
            } else {
                // Hides every image layout before showing the player so a recycled image row shows
                // no leftover pictures.
                oneImg.setVisibility(View.GONE);
                twoContainer.setVisibility(View.GONE);
                threeImgContainer.setVisibility(View.GONE);
                normalGSYVideoPlayer.setVisibility(View.VISIBLE);

                String thumbUrl = listBean.getThumb_url();

                // Width and height arrive as strings and are parsed here, so a missing or
                // non-numeric value throws before any layout happens.
                int thumb_width = Integer.valueOf(listBean.getThumb_width());
                int thumb_height = Integer.valueOf(listBean.getThumb_height());

                Pair<Integer, Integer> pair = null;
                // A portrait thumbnail with a usable address is limited to three fifths of the
                // screen width, and all other cases use the full width. Example: a 1080 pixel wide
                // screen with a 720 by 1280 thumbnail passes a maximum of 1080*3/5 = 648 to
                // MBitmapUtil.getImageViewWH.
                if (!TextUtils.isEmpty(thumbUrl) && !thumbUrl.equals("http://media-store.example/") && thumb_height > thumb_width) {
                    int maxWidth = CameraUtil.getScreenSize((Activity) context).getWidth() * 3 / 5;
                    pair = MBitmapUtil.getImageViewWH(maxWidth, thumb_width, thumb_height);
                } else {
                    int maxW = CameraUtil.getScreenSize((Activity) context).getWidth();
                    pair = MBitmapUtil.getImageViewWH(maxW, thumb_width, thumb_height);
                }

                // If either size is zero the computed pair is not used, and the player fills the
                // width at a fixed 550 pixel height.
                if (thumb_height == 0 || thumb_width == 0) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 550);
                    normalGSYVideoPlayer.setLayoutParams(layoutParams);
                } else {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(pair.first, pair.second);
                    normalGSYVideoPlayer.setLayoutParams(layoutParams);
                }

                // Uses the thumbnail as the cover unless it is empty or equals the fixed address
                // above, and in that case passes the video address to Glide as the cover instead.
                String coverUrl = TextUtils.isEmpty(thumbUrl) || thumbUrl.equals("http://media-store.example/") ? listBean.getVideo_url() : thumbUrl;
                // A new ImageView is made on every bind and given to the player as its thumbnail,
                // so the cover always matches the post being bound.
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(context).load(coverUrl).into(imageView);
                normalGSYVideoPlayer.setThumbImageView(imageView);
                normalGSYVideoPlayer.setUp(listBean.getVideo_url(), true, null, "");

                // The back button is hidden, and the fullscreen button opens PlayVideoActivity
                // with the video address and an empty title instead of changing this inline
                // player.
                normalGSYVideoPlayer.getBackButton().setVisibility(View.GONE);
                normalGSYVideoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, PlayVideoActivity.class);
                        intent.putExtra("url", listBean.getVideo_url());
                        intent.putExtra("title", "");
                        context.startActivity(intent);
                    }
                });

                // The start icon and the UI toggle return the listener's answer when one is set
                // and false otherwise; a double tap always returns false.
                normalGSYVideoPlayer.setOnClickGsyIconListener(new MGsyVideoView.OnClickGsyIconListener() {
                    @Override
                    public boolean clickStartIcon() {
                        if(onPostClickListener != null){
                            return onPostClickListener.clickVideoStartIcon(position, listBean);
                        }
                        return false;
                    }

                    @Override
                    public boolean touchDoubleTap(float mSurfaceDownX, float mSurfaceDownY) {
                        return false;
                    }

                    @Override
                    public boolean onClickUiToggle() {
                        if(onPostClickListener != null){
                            return onPostClickListener.touchSurfaceDown(position, listBean);
                        }
                        return false;
                    }
                });

                // Forwards only the progress value, together with the position and bean captured
                // at bind time.
                normalGSYVideoPlayer.setGSYVideoProgressListener((progress, secProgress, currentPosition, duration) -> {
                    if (onPostClickListener != null) {
                        onPostClickListener.onVideoProgressUpdate(progress, position, listBean);
                    }
                });
            }
        }

        /**
         * setCompoundDrawables draws using the drawable's own bounds, so the bounds are fixed at
         * 40 by 40 pixels before it is placed on the left of the like text.
         */
        private void setLikeTv(int drawableRes) {
            Drawable topDrawable = context.getResources().getDrawable(drawableRes);
            topDrawable.setBounds(0, 0, 40, 40);
            likeTv.setCompoundDrawables(topDrawable, null, null, null);
        }

        /**
         * Does nothing without a session token, and the post id is parsed with Integer.valueOf, so
         * a non-numeric id throws. The caller has already changed the shown count and icon before
         * this request, and the response does not change them.
         */
        private void postLike(final PostListBean.DataBean.ListBean listBean) {
            if (TextUtils.isEmpty(sessionId)) {
                return;
            }
            RetrofitTopicManager.getInstance().postLike(sessionId, Integer.valueOf(listBean.getId()), new RetrofitCallBackSin<NormalPostBean>() {
                @Override
                public void onResponse(NormalPostBean normalPostBean, Throwable t) {
                    if (normalPostBean != null) {
                        int code = normalPostBean.getCode();
                    }
                }
            });
        }

        /**
         * Same shape as postLike, sending the unlike request; it returns early without a token,
         * and the row was already updated by the caller.
         */
        private void postLikeDelete(final PostListBean.DataBean.ListBean listBean) {
            if (TextUtils.isEmpty(sessionId)) {
                return;
            }
            RetrofitTopicManager.getInstance().postLikeDelete(sessionId, Integer.valueOf(listBean.getId()), new RetrofitCallBackSin<NormalPostBean>() {
                @Override
                public void onResponse(NormalPostBean normalPostBean, Throwable t) {
                    if (normalPostBean != null) {
                        int code = normalPostBean.getCode();
                    }
                }
            });
        }

    }

    /**
     * Every callback gets the adapter position captured at the last bind and the post bean. The
     * two boolean methods have their result returned straight to the video player's icon listener.
     */
    public interface OnPostClickListener {
        /**
         * 点击了更多
         *
         * @param position
         * @param listBean
         */
        void clickMoreListener(int position, PostListBean.DataBean.ListBean listBean);

        /**
         * 点击了视频的播放按钮
         *
         * @param position
         * @param listBean
         */
        boolean clickVideoStartIcon(int position, PostListBean.DataBean.ListBean listBean);

        /**
         * touch on the video surface
         *
         * @param position
         * @param listBean
         * @return
         */
        boolean touchSurfaceDown(int position, PostListBean.DataBean.ListBean listBean);

        /**
         * 点赞的监听
         *
         * @param position
         * @param listBean
         */
        void clickLikeListener(int position, PostListBean.DataBean.ListBean listBean);

        /**
         * 点击了评论按钮
         *
         * @param position
         * @param listBean
         */
        void clickCommentListener(int position, PostListBean.DataBean.ListBean listBean);

        /**
         * 点击了内容
         *
         * @param position
         * @param listBean
         */
        void clickContentListener(int position, PostListBean.DataBean.ListBean listBean);

        /**
         * video progress update
         *
         * @param progress
         * @param position
         * @param listBean
         */
        void onVideoProgressUpdate(int progress, int position, PostListBean.DataBean.ListBean listBean);

    }

}
