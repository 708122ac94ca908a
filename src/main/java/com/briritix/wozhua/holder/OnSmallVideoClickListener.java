/*
 * Callbacks the small-video holder raises for taps on an item, its caption, nickname and comment
 * icon, and for long presses. Each one carries the post and its position.
 */
package com.briritix.wozhua.holder;

import android.view.View;

import com.briritix.wozhua.bean.PostListBean;

public interface OnSmallVideoClickListener {
    void onClick(PostListBean.DataBean.ListBean videoBean,int position);
    void onClickDesc(View v,int position,PostListBean.DataBean.ListBean videoBean);
    void onClickNickName(PostListBean.DataBean.ListBean videoBean,int position);
    void onClickComment(PostListBean.DataBean.ListBean videoBean, int position);
    void onLongPress(PostListBean.DataBean.ListBean videoBean,int position);
}
