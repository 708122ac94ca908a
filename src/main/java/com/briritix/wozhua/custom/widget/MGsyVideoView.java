/*
 * A video player built on the GSY player that lets a host intercept taps and track preparation.
 * Each overridden tap handler asks OnClickGsyIconListener first and falls back to the player's
 * default only when the listener returns false or none is set. During preparation the cover stays
 * visible and onPrepared fires. Once playing, onPreparedEnd fires 100 ms later, and the start
 * button and bottom bar are hidden when setShowPlayIcon(false) was called.
 */
package com.briritix.wozhua.custom.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.NormalGSYVideoPlayer;

public class MGsyVideoView extends NormalGSYVideoPlayer {

    /**
     * Read only when the UI switches to playing, so a change made mid-playback takes effect on the
     * next switch.
     */
    private boolean isShowPlayIcon = true;

    private OnClickGsyIconListener onClickGsyIconListener;
    private OnVideoPrepareListener onVideoPrepareListener;

    public MGsyVideoView(Context context) {
        super(context);
    }

    public MGsyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MGsyVideoView(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public void setShowPlayIcon(boolean showPlayIcon) {
        isShowPlayIcon = showPlayIcon;
    }

    public void setOnClickGsyIconListener(OnClickGsyIconListener onClickGsyIconListener) {
        this.onClickGsyIconListener = onClickGsyIconListener;
    }

    public void setOnVideoPrepareListener(OnVideoPrepareListener onVideoPrepareListener) {
        this.onVideoPrepareListener = onVideoPrepareListener;
    }

    public void setBackground(Bitmap bitmap) {
        // The background is silently skipped if the texture container does not exist yet.
        if (mTextureViewContainer != null) {
            mTextureViewContainer.setBackground(new BitmapDrawable(bitmap));
        }
    }

    @Override
    public void startPlayLogic() {
        // Notifies the general callback as if the cover thumb had been clicked, then prepares the
        // video directly.
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onClickStartThumb(mOriginUrl, mTitle, this);
        }
        prepareVideo();
    }

    @Override
    protected void clickStartIcon() {
        if (onClickGsyIconListener != null) {
            // A true return means the listener handled the tap, and the player's default start or
            // pause handling is skipped.
            if (!onClickGsyIconListener.clickStartIcon()) {
                super.clickStartIcon();
            }
        } else {
            super.clickStartIcon();
        }
    }

    @Override
    protected void onClickUiToggle() {
        if (onClickGsyIconListener != null) {
            if (!onClickGsyIconListener.onClickUiToggle()) {
                super.onClickUiToggle();
            }
        } else {
            super.onClickUiToggle();
        }
    }

    @Override
    protected void touchDoubleUp() {
        if (onClickGsyIconListener != null) {
            // Passes the recorded touch-down coordinates so the listener can react to where the
            // double tap happened.
            if (!onClickGsyIconListener.touchDoubleTap(mDownX, mDownY)) {
                super.touchDoubleUp();
            }
        } else {
            super.touchDoubleUp();
        }
    }

    @Override
    protected void changeUiToPreparingShow() {
        super.changeUiToPreparingShow();

        //准备时保持封面可见
        setViewShowState(mThumbImageViewLayout, VISIBLE);
        if (onVideoPrepareListener != null) {
            onVideoPrepareListener.onPrepared();
        }
    }

    @Override
    protected void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();

        if (!isShowPlayIcon) {
            setViewShowState(mStartButton, INVISIBLE);
            setViewShowState(mBottomContainer, INVISIBLE);
        }

        if (onVideoPrepareListener != null) {
            // Runs 100 ms later on the view's message queue, and the listener field is read when
            // the post runs, not when it is queued.
            postDelayed(() -> onVideoPrepareListener.onPreparedEnd(), 100);
        }
    }

    public interface OnClickGsyIconListener {
        boolean clickStartIcon();

        boolean onClickUiToggle();

        boolean touchDoubleTap(float downX, float downY);
    }

    public interface OnVideoPrepareListener {
        void onPrepared();

        void onPreparedEnd();
    }
}
