/*
 * Binds one post to a video player that plays inside its own list row. The constructor finds the
 * player view and creates one option builder. Each onBind call reconfigures that builder with the
 * post's video URL, title, row position and a new cover image, then builds it onto the player.
 * Playback callbacks keep in-row playback muted and unmute only in fullscreen. The fullscreen
 * button opens the player full-window through resolveFullBtn, and getPlayer hands the player to
 * callers that need to control it.
 */
package com.briritix.wozhua.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.briritix.wozhua.R;
import com.briritix.wozhua.bean.PostListBean;
import com.briritix.wozhua.custom.widget.MGsyVideoView;

import java.util.HashMap;
import java.util.Map;

/**
 * normal item,there is only a Player
 * <p>
 * <p>
 * only for GSYVideoPlayer
 */

public class RecyclerItemNormalHolder extends RecyclerItemBaseHolder {

    /**
     * Passed to setPlayTag together with the row position, so each player is tagged by this shared
     * value plus its own position.
     */
    private static final String TAG = "tag";
    private MGsyVideoView mGsyVideoView;
    private Context context;

    /**
     * One builder per holder, reused on every bind; each option set in onBind overwrites the value
     * left by the previously bound post before build applies it.
     */
    GSYVideoOptionBuilder gsyVideoOptionBuilder;

    public RecyclerItemNormalHolder(Context context, View v) {
        super(v);
        this.context = context;
        mGsyVideoView = v.findViewById(R.id.mGsyVideoView);
        gsyVideoOptionBuilder = new GSYVideoOptionBuilder();
    }

    public void onBind(final int position, PostListBean.DataBean.ListBean listBean) {

        Map<String, String> maps = new HashMap<>();
        maps.put("ee", "33");

        // A new cover view is created per bind and attached through setThumbImageView at the end
        // of onBind, so the cover always belongs to the post just bound.
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(context)
                .load(listBean.getThumb_url())
                .into(imageView);

        gsyVideoOptionBuilder
                .setIsTouchWiget(false)
                .setUrl(listBean.getVideo_url())
                .setVideoTitle(listBean.getTitle())
                .setCacheWithPlay(false)
                .setRotateViewAuto(true)
                .setLockLand(true)
                .setPlayTag(TAG)
                .setMapHeadData(maps)
                .setShowFullAnimation(true)
                .setNeedLockFull(true)
                .setPlayPosition(position)
                .setVideoAllCallBack(new GSYSampleCallBack() {
                    @Override
                    public void onPrepared(String url, Object... objects) {
                        // The mute choice is made on prepare: a player not in fullscreen is muted,
                        // and a fullscreen one keeps its current sound setting.
                        super.onPrepared(url, objects);
                        //列表内播放时静音
                        if (!mGsyVideoView.isIfCurrentIsFullscreen()) {
                            GSYVideoManager.instance().setNeedMute(true);
                        }

                    }

                    @Override
                    public void onQuitFullscreen(String url, Object... objects) {
                        super.onQuitFullscreen(url, objects);
                        // Leaving fullscreen returns to in-row playback, so sound is muted again,
                        // mirroring the unmute in onEnterFullscreen.
                        GSYVideoManager.instance().setNeedMute(true);
                    }

                    @Override
                    public void onEnterFullscreen(String url, Object... objects) {
                        super.onEnterFullscreen(url, objects);
                        GSYVideoManager.instance().setNeedMute(false);
                        // The fullscreen title is read from the first extra callback argument and
                        // cast to String, so that argument must be present and a String.
                        mGsyVideoView.getCurrentPlayer().getTitleTextView().setText((String) objects[0]);
                    }
                }).build(mGsyVideoView);

        // The in-row player hides its title and back button; the title is shown only on the
        // fullscreen player, set in onEnterFullscreen.
        mGsyVideoView.getTitleTextView().setVisibility(View.GONE);
        mGsyVideoView.getBackButton().setVisibility(View.GONE);

        //全屏按钮
        mGsyVideoView.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resolveFullBtn(mGsyVideoView);
            }
        });
        //设置封面
        mGsyVideoView.setThumbImageView(imageView);
    }

    /**
     * Opens the given player in a fullscreen window using the holder's context.
     */
    private void resolveFullBtn(final StandardGSYVideoPlayer standardGSYVideoPlayer) {
        standardGSYVideoPlayer.startWindowFullscreen(context, true, true);
    }

    public MGsyVideoView getPlayer() {
        return mGsyVideoView;
    }
}
