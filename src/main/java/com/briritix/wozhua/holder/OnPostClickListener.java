/*
 * Callbacks a post list raises for taps on a post's cover, play icon, more button, content,
 * comment and like, for playback progress and for touches on the video surface. Each one passes
 * the adapter position and the post, and the two boolean methods return the implementer's answer
 * to the caller.
 */
package com.briritix.wozhua.holder;

import com.briritix.wozhua.bean.PostListBean;

public interface OnPostClickListener {
        //点击封面图
        void clickCoverImgListener(int position, PostListBean.DataBean.ListBean listBean);
        //点击播放按钮
        boolean clickVideoStartIcon(int position, PostListBean.DataBean.ListBean listBean);
        void clickMoreListener(int position, PostListBean.DataBean.ListBean listBean);
        //点击内容
        void clickContentListener(int position, PostListBean.DataBean.ListBean listBean);
        //点击评论
        void clickCommentListener(int position, PostListBean.DataBean.ListBean listBean);
        //点击赞
        void clickLikeListener(int position, PostListBean.DataBean.ListBean listBean);
        /**
         * Reports playback progress of the post at position.
         */
        void onVideoProgressUpdate(int progress, int position, PostListBean.DataBean.ListBean listBean);
        boolean touchSurfaceDown(int position, PostListBean.DataBean.ListBean listBean);

}
