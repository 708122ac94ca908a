/*
 * Tracks list video views in two static registries, one for match videos and one for scrolling
 * videos, so screens can stop them in bulk. Views are registered with the add methods and later
 * stopped either one at a time or all together; the release-all methods also empty their registry.
 * Bulk pausing exists only for the match registry, and both registries keep their views referenced
 * until released.
 */
package com.briritix.wozhua.util;

import com.briritix.wozhua.custom.widget.ListVideoView;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayerUtil {

    /**
     * Both lists accept duplicates; remove drops only the first matching entry.
     */
    private static List<ListVideoView> matchVideoList = new ArrayList<>();
    private static List<ListVideoView> scrollVideoList = new ArrayList<>();

    /**
     * 释放所有播放视频
     */
    public static void releaseMatchAllVideo() {
        // Stops each registered view before clearing, so a view added twice is stopped twice.
        for (ListVideoView videoPlayer : matchVideoList) {
            if (videoPlayer != null) {
                videoPlayer.stopPlayback();
            }
        }
        matchVideoList.clear();
    }

    /**
     * 暂停所有播放视频
     */
    public static void pauseAllVideo() {
        // Pauses without removing, so the views stay registered for a later release.
        for (ListVideoView videoPlayer : matchVideoList) {
            if (videoPlayer != null) {
                videoPlayer.pause();
            }
        }
    }

    /**
     * 添加需要被释放的视频播放器
     */
    public static void addMatchVideoView(ListVideoView videoPlayer) {
        if (videoPlayer == null) {
            return;
        }
        matchVideoList.add(videoPlayer);
    }

    /**
     * 释放指定视频播放器
     */
    public static void releaseMatchVideoView(ListVideoView videoPlayer) {
        if (videoPlayer == null) {
            return;
        }
        if (matchVideoList.contains(videoPlayer)) {
            matchVideoList.remove(videoPlayer);
        }
        // The view is stopped even when it was never registered.
        videoPlayer.stopPlayback();
    }


    /**
     * 释放所有播放视频
     */
    public static void releaseScrollAllVideo() {
        // Same steps as the match release, applied to the scroll registry.
        for (ListVideoView videoPlayer : scrollVideoList) {
            if (videoPlayer != null) {
                videoPlayer.stopPlayback();
            }
        }
        scrollVideoList.clear();
    }

    /**
     * 添加需要被释放的视频播放器
     */
    public static void addScrollVideoView(ListVideoView videoPlayer) {
        if (videoPlayer == null) {
            return;
        }
        scrollVideoList.add(videoPlayer);
    }

    /**
     * 释放指定视频播放器
     */
    public static void releaseScrollVideoView(ListVideoView videoPlayer) {
        if (videoPlayer == null) {
            return;
        }
        if (scrollVideoList.contains(videoPlayer)) {
            scrollVideoList.remove(videoPlayer);
        }
        videoPlayer.stopPlayback();
    }

}
