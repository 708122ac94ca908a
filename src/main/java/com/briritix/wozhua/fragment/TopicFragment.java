/*
 * Shows two linked topic lists filled from one getCatList response: first-level categories on the
 * left and their children on the right. Tapping a left item scrolls the right list to that
 * category's first child, looked up in firstChildPosList. When the right list's first visible row
 * is a category's first child, firstChildPosMap finds the matching left row and gives it focus. A
 * tap's jump clears isNeedScrollChange, and the next scroll state change sets it again.
 * EventMessage type 16 with "1" reloads the categories, and tapping a child opens
 * TopicDetailActivity with the session token.
 */
package com.briritix.wozhua.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikit.custom.bean.EventMessage;
import com.briritix.wozhua.R;
import com.briritix.wozhua.activity.TopicDetailActivity;
import com.briritix.wozhua.adapter.TopicListAdapter;
import com.briritix.wozhua.adapter.TopicOneLevelAdapter;
import com.briritix.wozhua.bean.CatListBean;
import com.briritix.wozhua.bean.UserInfoBean;
import com.briritix.wozhua.request.RetrofitTopicManager;
import com.briritix.wozhua.util.SpUtil;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 话题页面
 */
public class TopicFragment extends Fragment implements TopicOneLevelAdapter.OnClickOneLevelTopic,
        TopicListAdapter.TwoLevelClickListener {

    private RecyclerView oneLevelRecycler, twoLevelRecycler;
    /**
     * Right-list layout manager, kept to read its first visible position.
     */
    private LinearLayoutManager linearLayoutManager;
    private TopicOneLevelAdapter oneLevelAdapter;
    private TopicListAdapter topicListAdapter;
    private List<CatListBean.DataBean> catList;
    private String sessionId;

    /**
     * Maps a right-list position holding a category's first child to that category's left-list
     * index; e.g. an entry 4→1 focuses left row 1 when row 4 is first visible.
     */
    private Map<Integer, Integer> firstChildPosMap;
    /**
     * Indexed by left-list position; each value is the right-list position to jump to.
     */
    private List<Integer> firstChildPosList;
    //二级列表滑动时是否同步一级列表的焦点
    private boolean isNeedScrollChange = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.fragment_topic, container, false);
        initView(view);
        getCatList();
        return view;
    }

    private void initView(View view) {
        oneLevelRecycler = view.findViewById(R.id.oneLevelRecycler);
        oneLevelRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        oneLevelAdapter = new TopicOneLevelAdapter(getContext());
        oneLevelRecycler.setAdapter(oneLevelAdapter);
        oneLevelAdapter.setOnClickOneLevelTopic(this);
        twoLevelRecycler = view.findViewById(R.id.twoLevelRecycler);
        linearLayoutManager = new LinearLayoutManager(getContext());
        twoLevelRecycler.setLayoutManager(linearLayoutManager);
        topicListAdapter = new TopicListAdapter(getContext());
        twoLevelRecycler.setAdapter(topicListAdapter);
        topicListAdapter.setTwoLevelClickListener(this);
        twoLevelRecycler.addOnScrollListener(onScrollListener);

        // sessionId stays null when no user is stored or the token is empty.
        UserInfoBean.DataBean userInfo = SpUtil.getInstance(getContext()).getUserInfo();
        if (userInfo != null) {
            String token = userInfo.getMy_token();
            if (!TextUtils.isEmpty(token)) {
                sessionId = token;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(EventMessage message) {
        // Any other type, or text other than "1", leaves the lists unchanged.
        if (message.getType() == 16 && message.getMessage().equals("1")) {
            //刷新列表
            getCatList();
        }
    }

    private void getCatList() {
        // Only code 0 with non-empty data updates the lists; any other response keeps the previous
        // categories.
        RetrofitTopicManager.getInstance().getCatList((bean, e) -> {
            if (bean != null) {
                if (bean.getCode() == 0) {
                    if (bean.getData() != null) {
                        if (bean.getData().size() == 0) return;
                        catList = bean.getData();
                        oneLevelAdapter.setCatList(catList);
                        oneLevelAdapter.notifyDataSetChanged();
                        topicListAdapter.setData(catList);
                        topicListAdapter.notifyDataSetChanged();
                        // Read after setData, since the adapter builds both position tables from
                        // the new list.
                        firstChildPosMap = topicListAdapter.getFirstChildPosMap();
                        firstChildPosList = topicListAdapter.getFirstChildPosList();
                    }
                }
            }
        });
    }

    @Override
    public void clickOneLevelTopic(int i) {
        //一级列表点击
        if (firstChildPosList != null) {
            // i must be a valid left-list index for the get below.
            isNeedScrollChange = false;
            Integer firstChildPos = firstChildPosList.get(i);
            twoLevelRecycler.scrollToPosition(firstChildPos);
        }
    }

    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Any scroll state change re-enables syncing, so a user scroll after a tap moves the
            // focus again.
            isNeedScrollChange = true;
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Only an exact match with a first-child position changes focus, so scrolling within
            // one category leaves the left selection unchanged.
            int position = linearLayoutManager.findFirstVisibleItemPosition();
            if (isNeedScrollChange && firstChildPosMap != null && firstChildPosMap.containsKey(position)) {
                Integer oneLevelPos = firstChildPosMap.get(position);
                // The row at that adapter position; if it is not laid out, nothing gets focus.
                View child = oneLevelRecycler.getLayoutManager().findViewByPosition(oneLevelPos);
                if (child != null) {
                    child.requestFocus();
                }
            }
        }
    };

    @Override
    public void onClickTwoLevelListener(int i, CatListBean.DataBean.ChildsBean bean) {
        // sessionId may be null here when no token is stored.
        TopicDetailActivity.start(getActivity(),bean,false,false,sessionId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the register in onCreateView, which runs again for each new view.
        EventBus.getDefault().unregister(this);
    }

}
