/*
 * Binds one post to a full-screen short-video list item. onBind stores the position and post,
 * fills the nickname, caption, like and comment counters and the cover thumbnail, then sends raw
 * touches on the video view through a GestureDetector. A single tap toggles playback, a double tap
 * plays a heart animation and likes the post, and a long press goes to the
 * OnSmallVideoClickListener. Likes from the heart icon or a double tap go through likeRequest,
 * which updates the post object and counters at once and then sends the request when a session id
 * exists. Gestures do nothing post-related until onBind has run once.
 */
package com.briritix.wozhua.holder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.netease.nim.uikit.custom.bean.EventMessage;
import com.briritix.wozhua.R;
import com.briritix.wozhua.bean.PostListBean;
import com.briritix.wozhua.custom.love.Love;
import com.briritix.wozhua.custom.widget.ListVideoView;
import com.briritix.wozhua.request.RetrofitTopicManager;
import com.briritix.wozhua.util.MBitmapUtil;
import com.briritix.wozhua.util.VideoPlayerUtil;

import org.greenrobot.eventbus.EventBus;

public class IjkSmallVideoHolder extends RecyclerView.ViewHolder {
    private Context context;
    private String sessionId;
    private Love love;
    public ListVideoView videoView;
    public ImageView playImg;
    public ProgressBar hozProgress;
    public ImageView sdCover;
    private TextView nickTv,decTv,likeTv,commentTv;
    public ImageView likeImg,commentImg;
    private OnSmallVideoClickListener onSmallVideoClickListener;
    private int position;
    private PostListBean.DataBean.ListBean videoBean;


    public IjkSmallVideoHolder(@NonNull View itemView,String sessionId,Context context, OnSmallVideoClickListener listener) {
        super(itemView);
        this.context=context;
        this.sessionId=sessionId;
        onSmallVideoClickListener=listener;
        // A position of -1 with a null post marks the holder as not yet bound, and the gesture
        // callbacks check both before acting on a post.
        position=-1;
        videoBean=null;
        love = itemView.findViewById(R.id.double_love);
        videoView = itemView.findViewById(R.id.videoView);
        playImg = itemView.findViewById(R.id.playImg);
        hozProgress = itemView.findViewById(R.id.horizontal_progress);
        sdCover = itemView.findViewById(R.id.sdv_cover);
        nickTv=itemView.findViewById(R.id.nickTv);
        decTv=itemView.findViewById(R.id.decTv);
        likeTv=itemView.findViewById(R.id.likeTv);
        commentTv=itemView.findViewById(R.id.commentTv);
        likeImg=itemView.findViewById(R.id.likeImg);
        commentImg=itemView.findViewById(R.id.commentImg);
        // gestureListener is set by a field initializer, so it is already assigned when the
        // constructor body runs and can be handed to the detector here.
        gestureDetector=new GestureDetector(context, gestureListener);
    }

    private GestureDetector gestureDetector;
    //监听双击
    GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        //双击只执行这个函数
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // The heart appears at the tap point every time, but likeRequest skips a post that is
            // already liked, so a double tap never removes a like.
            love.addLoveView(e.getX(), e.getY());
            if (position!=-1&&videoBean!=null){
                likeRequest(true,position,videoBean);
            }
            return super.onDoubleTap(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (position!=-1&&videoBean!=null&&onSmallVideoClickListener!=null){
                onSmallVideoClickListener.onLongPress(videoBean,position);
            }
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Toggling goes by the view's own playing state, and the play icon is shown only while
            // paused.
            if (videoView.isPlaying()) {
                videoView.pause();
                playImg.setVisibility(View.VISIBLE);
                VideoPlayerUtil.pauseAllVideo();
            } else {
                videoView.start();
                playImg.setVisibility(View.GONE);
            }
            return super.onSingleTapConfirmed(e);
        }
    };

    public void onBind(int position, PostListBean.DataBean.ListBean listBean) {
        this.position=position;
        this.videoBean=listBean;
        initDescAndNick(listBean);
        initCommentAndLike(listBean);
        initThumb(listBean);
        // Returning true consumes every event, so the detector receives the full down/up sequence
        // it needs to tell single, double and long taps apart.
        videoView.setOnTouchListener((v, event) -> {
            gestureDetector.onTouchEvent(event);
            return true;
        });
        decTv.setOnClickListener(v -> {
            if (onSmallVideoClickListener!=null){
                onSmallVideoClickListener.onClickDesc(v,position,listBean);
            }
        });
        likeImg.setOnClickListener(v -> {
            // Tapping the icon flips the current state: a liked post becomes unliked and the
            // reverse.
            boolean likeValue=!listBean.isMy_star();
            likeRequest(likeValue,position,listBean);
        });
        commentImg.setOnClickListener(v -> {
            if (onSmallVideoClickListener!=null){
                onSmallVideoClickListener.onClickComment(listBean,position);
            }

        });
    }

    private void initThumb(PostListBean.DataBean.ListBean listBean) {
        // The context must be an Activity here, or the cast throws.
        Point point = MBitmapUtil.getRealScreenWH((Activity) context);
        String width = listBean.getThumb_width();
        String height = listBean.getThumb_height();
        // Missing or zero dimensions leave the cover's current layout as it is and only load the
        // image centre-cropped.
        if (TextUtils.isEmpty(width)||TextUtils.isEmpty(height)||width.equals("0")||height.equals("0")){
            Glide.with(context)
                    .load(listBean.getThumb_url())
                    .centerCrop()
                    .into(sdCover);
            return;
        }
        int w = Integer.valueOf(width);
        int h=Integer.valueOf(height);
        // Only landscape thumbnails are resized, with a size derived from the screen width and the
        // thumb's width and height, and centred in the parent. Portrait or square thumbs keep
        // whatever layout params the cover already has.
        if (w>h){
            Pair<Integer, Integer> pair = MBitmapUtil.getImageViewWH(point.x, w, h);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(pair.first, pair.second);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            sdCover.setLayoutParams(layoutParams);
        }
        Glide.with(context)
                .load(listBean.getThumb_url())
                .centerCrop()
                .into(sdCover);
    }

    private void initCommentAndLike(PostListBean.DataBean.ListBean listBean) {
        String star=listBean.getStar();
        // Zero likes show the label text instead of a number, and the comment counter below
        // follows the same rule.
        if (star.equals("0")){
            likeTv.setText("点赞");
        }else {
            likeTv.setText(star);
        }

        int reply=listBean.getReply();
        if (reply==0){
            commentTv.setText("评论");
        }else {
            commentTv.setText(String.valueOf(reply));
        }

        if (listBean.isMy_star()){
            likeImg.setImageResource(R.mipmap.like_like);
        }else {
            likeImg.setImageResource(R.mipmap.like);
        }
    }

    private void initDescAndNick(PostListBean.DataBean.ListBean listBean) {
        String title=listBean.getTitle()==null?"":listBean.getTitle();
        decTv.setText(title);
        String url=listBean.getThumb_url();
        if (url!=null) {
            // For posts whose thumbnail URL contains "fake", several fixed words are removed from
            // the nickname before display. Other posts show the nickname unchanged, prefixed with
            // "@".
            if (url.contains("fake")) {
                String nick=listBean.getNickname();
                String nickName = nick.replace("抖音","").replace("DOU+","")
                        .replace("关注","").replace("私信","")
                        .replace("直播","").replace("转发","");
                nickTv.setText("@" + nickName);
            } else {
                nickTv.setText("@" + listBean.getNickname());
            }
        }else {
            nickTv.setText("@" + listBean.getNickname());
        }
    }

    private void likeRequest(boolean isLike,int position, PostListBean.DataBean.ListBean listBean){
        // A request that matches the current state returns early, so repeated likes or unlikes
        // never change the count twice.
        if (isLike && listBean.isMy_star()){
            return;
        }
        if (!isLike && !listBean.isMy_star()){
            return;
        }
        // The flag, icon and count change locally before any network call. For example, a star of
        // "5" becomes "6" when liked and "4" when unliked.
        listBean.setMy_star(isLike);
        likeImg.setImageResource(isLike ? R.mipmap.like_like : R.mipmap.like);
        int starCount = Integer.valueOf(listBean.getStar());
        if(isLike){
            starCount=starCount+1;
        }else {
            starCount=starCount-1;
        }
        listBean.setStar(String.valueOf(starCount));
        likeTv.setText(listBean.getStar());

        // Without a session id only the local change happens, and no request is sent.
        if (TextUtils.isEmpty(sessionId)){
            return;
        }
        if (isLike){//点赞，postId是帖子的id
            RetrofitTopicManager.getInstance().postLike(sessionId, Integer.valueOf(listBean.getId()), (t, throwable) -> {
                if (t!=null&&t.getCode()==0){
                    Toast.makeText(context,"点赞成功",Toast.LENGTH_SHORT).show();
                    // Only the post at position 0 announces its change on the EventBus, and only
                    // after the server replies with code 0.
                    if (position == 0) {
                        EventBus.getDefault().post(new EventMessage(11, listBean));
                    }
                }
            });
        }else {
            //取消点赞，postId是帖子的id
            RetrofitTopicManager.getInstance().postLikeDelete(sessionId, Integer.valueOf(listBean.getId()), (t, throwable) -> {
                if (t!=null&&t.getCode()==0){
                    Toast.makeText(context,"取消点赞",Toast.LENGTH_SHORT).show();
                    if (position == 0) {
                        EventBus.getDefault().post(new EventMessage(11, listBean));
                    }
                }
            });
        }
    }
}
