/*
 * Stand-in for GSYVideoPlayer's VideoAllCallBack (com.shuyu.gsyvideoplayer.listener), written from this
 * project's callers: the player events the stand-in player reports. Each call passes the url, then the
 * title and the player view.
 */
package com.shuyu.gsyvideoplayer.listener;

/**
 * Declares only these ten events, while the library's VideoAllCallBack also declares others, such
 * as onClickStartError and onClickSeekbar.
 */
public interface VideoAllCallBack {

    void onStartPrepared(String url, Object... objects);

    void onPrepared(String url, Object... objects);

    void onClickStartIcon(String url, Object... objects);

    void onClickStartThumb(String url, Object... objects);

    void onClickStop(String url, Object... objects);

    void onClickResume(String url, Object... objects);

    void onAutoComplete(String url, Object... objects);

    void onEnterFullscreen(String url, Object... objects);

    void onQuitFullscreen(String url, Object... objects);

    void onPlayError(String url, Object... objects);
}
