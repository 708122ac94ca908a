/*
 * Stand-in for GSYVideoPlayer's GSYVideoHelper (com.shuyu.gsyvideoplayer.utils), written from this project's
 * callers: one player shared by the rows of a list. Each row registers its cover and container with
 * addVideoPlayer; the row chosen with setPlayPositionAndTag gets the player, the others show their cover.
 */
package com.shuyu.gsyvideoplayer.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class GSYVideoHelper {

    private final StandardGSYVideoPlayer mPlayer;
    private GSYVideoHelperBuilder mBuilder;
    private int mPlayPosition = -1;
    private String mPlayTag = "";

    public GSYVideoHelper(Context context) {
        this(context, new StandardGSYVideoPlayer(context));
    }

    /**
     * This stub ignores context, while the library's GSYVideoHelper keeps it to reach the
     * activity's content view for its fullscreen handling.
     */
    public GSYVideoHelper(Context context, StandardGSYVideoPlayer player) {
        mPlayer = player;
    }

    public void setGsyVideoOptionBuilder(GSYVideoHelperBuilder builder) {
        mBuilder = builder;
    }

    public void addVideoPlayer(int position, View imgView, String tag, ViewGroup container, View playBtn) {
        container.removeAllViews();
        if (position == mPlayPosition && tag != null && tag.equals(mPlayTag)) {
            detach(mPlayer);
            container.addView(mPlayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            playBtn.setVisibility(View.INVISIBLE);
        } else {
            detach(imgView);
            container.addView(imgView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            playBtn.setVisibility(View.VISIBLE);
        }
    }

    /** Chooses the row that gets the player; the video playing in another row is released. */
    public void setPlayPositionAndTag(int playPosition, String playTag) {
        if (playPosition != mPlayPosition || !playTag.equals(mPlayTag)) {
            if (GSYVideoManager.instance().listener() == mPlayer) {
                GSYVideoManager.releaseAllVideos();
            }
            detach(mPlayer);
        }
        mPlayPosition = playPosition;
        mPlayTag = playTag;
    }

    /** Applies the builder's options to the shared player and starts it. */
    public void startPlay() {
        mBuilder.setPlayPosition(mPlayPosition).setPlayTag(mPlayTag);
        mBuilder.build(mPlayer);
        mPlayer.startPlayLogic();
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * This stub's builder adds nothing. The library's GSYVideoHelperBuilder adds its own options,
     * such as hiding the action bar and the status bar in fullscreen.
     */
    public static class GSYVideoHelperBuilder extends GSYVideoOptionBuilder {
    }
}
