/*
 * Stand-in for GSYVideoPlayer's GSYMediaPlayerListener (com.shuyu.gsyvideoplayer.listener): how
 * GSYVideoManager reports the shared MediaPlayer's events to the player view that currently holds it.
 */
package com.shuyu.gsyvideoplayer.listener;

/**
 * GSYVideoManager calls every method here except onBackFullscreen.
 */
public interface GSYMediaPlayerListener {

    void onPrepared();

    /** The media played to its end. */
    void onAutoCompletion();

    /** The media was released by someone else (another player started, or releaseAllVideos). */
    void onCompletion();

    void onBufferingUpdate(int percent);

    void onError(int what, int extra);

    void onVideoSizeChanged();

    void onVideoPause();

    void onVideoResume();

    void onBackFullscreen();
}
