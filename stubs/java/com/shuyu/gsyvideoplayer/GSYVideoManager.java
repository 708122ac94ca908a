/*
 * Stand-in for GSYVideoPlayer's GSYVideoManager (com.shuyu.gsyvideoplayer), written from this project's
 * callers: one shared android.media.MediaPlayer (no native library) and the player view that currently
 * holds it. Starting another player releases the previous one, as in the real library.
 */
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import java.util.Map;

/**
 * One lazily created instance keeps a single MediaPlayer, the listener of the view that now holds
 * it, the surface, the mute flag, and the play tag and position, which releaseAllVideos resets to
 * "" and -22. prepare always releases the old MediaPlayer first. Each callback checks that its
 * player is still the current one, so events from a released player are dropped. The surface and
 * the mute flag outlive players and are reapplied to each new MediaPlayer. A failing setDataSource
 * releases the new player and reports MEDIA_ERROR_UNKNOWN with extra 0. While no player exists,
 * the playback calls do nothing and the getters give 0.
 */
public class GSYVideoManager {

    private static GSYVideoManager sInstance;

    private MediaPlayer mMediaPlayer;
    private GSYMediaPlayerListener mListener;
    private Surface mSurface;
    private boolean mNeedMute;
    private String mPlayTag = "";
    private int mPlayPosition = -22;

    public static synchronized GSYVideoManager instance() {
        if (sInstance == null) {
            sInstance = new GSYVideoManager();
        }
        return sInstance;
    }

    /** Stops and releases the media; the player that held it goes back to its cover. */
    public static void releaseAllVideos() {
        GSYVideoManager manager = instance();
        GSYMediaPlayerListener listener = manager.mListener;
        manager.mListener = null;
        manager.releaseMediaPlayer();
        manager.mPlayTag = "";
        manager.mPlayPosition = -22;
        if (listener != null) {
            listener.onCompletion();
        }
    }

    public static void onPause() {
        if (instance().mListener != null) {
            instance().mListener.onVideoPause();
        }
    }

    public static void onResume() {
        if (instance().mListener != null) {
            instance().mListener.onVideoResume();
        }
    }

    /** Closes a fullscreen player shown over this context's activity; false if there is none. */
    public static boolean backFromWindowFull(Context context) {
        Activity activity = CommonUtil.scanForActivity(context);
        if (activity == null) {
            return false;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            View child = content.getChildAt(i);
            if (child instanceof GSYBaseVideoPlayer && ((GSYBaseVideoPlayer) child).isIfCurrentIsFullscreen()) {
                ((GSYBaseVideoPlayer) child).onBackFullscreen();
                return true;
            }
        }
        return false;
    }

    public void setNeedMute(boolean needMute) {
        mNeedMute = needMute;
        applyVolume();
    }

    public boolean isNeedMute() {
        return mNeedMute;
    }

    public GSYMediaPlayerListener listener() {
        return mListener;
    }

    public void setListener(GSYMediaPlayerListener listener) {
        mListener = listener;
    }

    public String getPlayTag() {
        return mPlayTag;
    }

    public void setPlayTag(String playTag) {
        mPlayTag = playTag;
    }

    public int getPlayPosition() {
        return mPlayPosition;
    }

    public void setPlayPosition(int playPosition) {
        mPlayPosition = playPosition;
    }

    /** Opens url in a new MediaPlayer (the old one is released); the result comes to the listener. */
    public void prepare(Context context, String url, Map<String, String> headers) {
        releaseMediaPlayer();
        final MediaPlayer mp = new MediaPlayer();
        mMediaPlayer = mp;
        mp.setOnPreparedListener(p -> {
            if (p == mMediaPlayer && mListener != null) {
                mListener.onPrepared();
            }
        });
        mp.setOnCompletionListener(p -> {
            if (p == mMediaPlayer && mListener != null) {
                mListener.onAutoCompletion();
            }
        });
        mp.setOnErrorListener((p, what, extra) -> {
            if (p == mMediaPlayer && mListener != null) {
                mListener.onError(what, extra);
            }
            return true;
        });
        mp.setOnBufferingUpdateListener((p, percent) -> {
            if (p == mMediaPlayer && mListener != null) {
                mListener.onBufferingUpdate(percent);
            }
        });
        mp.setOnVideoSizeChangedListener((p, width, height) -> {
            if (p == mMediaPlayer && mListener != null) {
                mListener.onVideoSizeChanged();
            }
        });
        try {
            if (headers != null && !headers.isEmpty()) {
                mp.setDataSource(context, Uri.parse(url), headers);
            } else {
                mp.setDataSource(url);
            }
            if (mSurface != null) {
                mp.setSurface(mSurface);
            }
            applyVolume();
            mp.prepareAsync();
        } catch (Exception e) {
            releaseMediaPlayer();
            if (mListener != null) {
                mListener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    public void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            MediaPlayer mp = mMediaPlayer;
            mMediaPlayer = null;
            mp.release();
        }
    }

    /** The surface the video is drawn on (null: none). */
    public void setDisplay(Surface surface) {
        mSurface = surface;
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(surface);
        }
    }

    public Surface getDisplay() {
        return mSurface;
    }

    public void start() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }

    public void pause() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

    public void seekTo(int msec) {
        if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(msec);
        }
    }

    /** Only valid once prepared. */
    public int getCurrentPosition() {
        return mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() : 0;
    }

    /** Only valid once prepared. */
    public int getDuration() {
        return mMediaPlayer != null ? mMediaPlayer.getDuration() : 0;
    }

    public int getVideoWidth() {
        return mMediaPlayer != null ? mMediaPlayer.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return mMediaPlayer != null ? mMediaPlayer.getVideoHeight() : 0;
    }

    private void applyVolume() {
        if (mMediaPlayer != null) {
            float volume = mNeedMute ? 0f : 1f;
            mMediaPlayer.setVolume(volume, volume);
        }
    }
}
