/*
 * Shows up to three recommended posts in three HomeView tiles plus a start-match button, fetching
 * the recommendations from RetrofitTopicManager each time the view is created. Tapping tile i
 * opens the image or video detail screen for postList entry i, and the button opens
 * PetMatchActivity; all four clicks share a one-second debounce. onPause sets isSkip, and a later
 * EventMessage of type 15 carrying "1" clears it and fetches again, so the tiles reload only after
 * the fragment has been paused.
 */
package com.briritix.wozhua.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.netease.nim.uikit.custom.bean.EventMessage;
import com.briritix.wozhua.R;
import com.briritix.wozhua.activity.PetMatchActivity;
import com.briritix.wozhua.activity.PostImageTestActivity;
import com.briritix.wozhua.activity.PostVideoDetailTestActivity;
import com.briritix.wozhua.bean.PostListBean;
import com.briritix.wozhua.custom.widget.HomeView;
import com.briritix.wozhua.request.RetrofitTopicManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 匹配页面
 */
public class MatchFragment extends Fragment implements View.OnClickListener {

    private HomeView hv1, hv2, hv3;
    private TextView startMatchTv;
    /**
     * Holds hv1, hv2 and hv3 in that order, so hvList.get(i) is the tile for postList entry i; the
     * fill loop relies on there being exactly three.
     */
    private List<HomeView> hvList;
    /**
     * Replaced by every successful response (possibly with null) and read by onClick; null until
     * the first response arrives.
     */
    private List<PostListBean.DataBean.ListBean> postList;

    /**
     * Lets a type-15 event refetch at most once per pause, e.g. pause then two events gives one
     * request.
     */
    private boolean isSkip = false;
    //防止双击重复跳转
    private long clickTime = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so events still arrive while the
        // fragment is paused or in the background, and a new view registers again.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.fragment_match, container, false);
        initView(view);
        setListener();
        requestRecommendPost();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(EventMessage message) {
        // Any other type, or message text other than "1", is ignored.
        if (message.getType() == 15 && message.getMessage().equals("1")) {
            if (isSkip) {
                isSkip = false;
                requestRecommendPost();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isSkip = true;
    }

    private void initView(View view) {
        startMatchTv = view.findViewById(R.id.startMatchTv);
        hvList = new ArrayList<>();
        hv1 = view.findViewById(R.id.hv1);
        hv2 = view.findViewById(R.id.hv2);
        hv3 = view.findViewById(R.id.hv3);
        hvList.add(hv1);
        hvList.add(hv2);
        hvList.add(hv3);
    }

    private void setListener() {
        hv1.setOnClickListener(this);
        hv2.setOnClickListener(this);
        hv3.setOnClickListener(this);
        startMatchTv.setOnClickListener(this);
    }

    private void requestRecommendPost() {
        // Tiles are filled only for code 0 with non-null data and a non-empty list; otherwise they
        // keep what they showed before.
        RetrofitTopicManager.getInstance().postRecommend((bean, e) -> {
            if (bean != null) {
                if (bean.getCode() == 0) {
                    if (bean.getData() != null) {
                        postList = bean.getData().getList();
                        // postList is assigned before this check, so an empty or null list still
                        // replaces the old one and every tile click then does nothing.
                        if (postList == null || postList.size() <= 0) return;
                        for (int i = 0; i < postList.size(); i++) {
                            // Caps at three tiles. A list of two fills hv1 and hv2 and leaves hv3
                            // as it was; null entries or entries without a recommend also leave
                            // their tile unchanged.
                            if (i > 2) break;
                            PostListBean.DataBean.ListBean listBean = bean.getData().getList().get(i);
                            if (null == listBean) continue;
                            if (listBean.getRecommend() == null) continue;
                            PostListBean.DataBean.ListBean.RecommendBean recommendBean = listBean.getRecommend();
                            HomeView homeView = hvList.get(i);
                            homeView.setData(recommendBean.getTitle(), recommendBean.getImage());
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the start-match case uses this intent.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.hv1:
                // Each case checks the debounce itself, and the size check guards the index: tile
                // 3 needs at least three posts.
                if (!isSingleClick()) return;
                if (postList != null && postList.size() > 0)
                    skipToPostDetail(postList.get(0));
                break;
            case R.id.hv2:
                if (!isSingleClick()) return;
                if (postList != null && postList.size() > 1)
                    skipToPostDetail(postList.get(1));
                break;
            case R.id.hv3:
                if (!isSingleClick()) return;
                if (postList != null && postList.size() > 2)
                    skipToPostDetail(postList.get(2));
                break;
            case R.id.startMatchTv:
                if (!isSingleClick()) return;
                intent.setClass(getContext(), PetMatchActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void skipToPostDetail(PostListBean.DataBean.ListBean bean) {
        if (bean != null) {
            // "image" opens the image screen; every other type, video or not, opens the video
            // screen.
            if (bean.getType().equals("image")) {
                PostImageTestActivity.start(getContext(), bean, false);
            } else {
                PostVideoDetailTestActivity.start(getContext(), bean, false);
            }
        }
    }

    /**
     * Accepts a click only when more than 1000 ms have passed since the last accepted one, and
     * moves clickTime only on acceptance. Example: accepted at 5000, rejected at 5800 (800),
     * accepted at 6001 (1001), since clickTime stayed 5000.
     */
    private boolean isSingleClick() {
        long time = System.currentTimeMillis();
        if (time - clickTime > 1000) {
            clickTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

}
