/*
 * Turns the start arguments into intent extras, and on creation reads them back under the same
 * keys to build a BasePostListFragment. The status bar style is chosen from isHideTopImg before
 * the layout is set, and a new fragment is put into fragmentContainer on every creation.
 */
package com.briritix.wozhua.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.briritix.wozhua.R;
import com.briritix.wozhua.bean.CatListBean;
import com.briritix.wozhua.fragment.BasePostListFragment;
import com.briritix.wozhua.util.StatusBar;

/**
 * 版块帖子列表 / 我的动态 / 他人动态
 * Hosts BasePostListFragment, which does the header, the list and its actions:
 * - a board: start(context, childBean, false, false, sessionId), listed by place_id;
 * - my posts: start(context, true, true, null), the fragment falls back to the stored my_token;
 * - another user's posts: start(context, true, false, hisMyToken).
 */
public class TopicDetailActivity extends BaseActivity {

    /**
     * childBean travels as a Serializable extra and may be null, as may sessionId.
     */
    public static void start(Context context, CatListBean.DataBean.ChildsBean childBean, boolean isHideTopImg, boolean isMyPost, String sessionId) {
        Intent intent = new Intent(context, TopicDetailActivity.class);
        intent.putExtra("childBean", childBean);
        intent.putExtra("isHideTopImg", isHideTopImg);
        intent.putExtra("isMyPost", isMyPost);
        intent.putExtra("sessionId", sessionId);
        context.startActivity(intent);
    }

    public static void start(Context context, boolean isHideTopImg, boolean isMyPost, String sessionId) {
        // Delegates with a null board, so the fragment gets no childBean.
        start(context, null, isHideTopImg, isMyPost, sessionId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // BasePostListFragment has no empty constructor, so the system cannot rebuild it from saved
        // state; it is always built again from the intent below.
        super.onCreate(null);
        Intent intent = getIntent();
        CatListBean.DataBean.ChildsBean childBean = (CatListBean.DataBean.ChildsBean) intent.getSerializableExtra("childBean");
        // Missing extras fall back to false and null, so an intent built without start yields
        // false flags and no board or session.
        boolean isHideTopImg = intent.getBooleanExtra("isHideTopImg", false);
        boolean isMyPost = intent.getBooleanExtra("isMyPost", false);
        String sessionId = intent.getStringExtra("sessionId");

        if (isHideTopImg) {
            StatusBar.setWindowStatusColor(this, "#FFFFFF");
        } else {
            // The banner runs under the status bar; the fragment pads its title bar by the
            // status bar height.
            StatusBar.setWindowStatusTransparent(this);
        }
        // The layout must be set before the transaction, since it holds fragmentContainer.
        setContentView(R.layout.activity_topic_detail);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, new BasePostListFragment(childBean, isHideTopImg, isMyPost, sessionId))
                .commit();
    }
}
