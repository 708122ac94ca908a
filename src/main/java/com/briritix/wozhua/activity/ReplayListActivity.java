/*
 * Shows replies to the user's posts as a paged list. Pull to refresh reloads page 0 and replaces
 * the adapter data, and pulling up fetches the next page of 20 and appends it. An empty page sets
 * isLoadAll; after that, load-more only shows a toast until a refresh brings a non-empty page.
 */
package com.briritix.wozhua.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.briritix.wozhua.R;
import com.briritix.wozhua.adapter.ReplayMeAdapter;
import com.briritix.wozhua.bean.UserInfoBean;
import com.briritix.wozhua.request.RetrofitTopicManager;
import com.briritix.wozhua.util.SpUtil;
import com.briritix.wozhua.util.StatusBar;

/**
 * 回复我的
 */
public class ReplayListActivity extends AppCompatActivity implements OnRefreshListener, OnLoadmoreListener {
    private ImageView backImg;
    private RecyclerView recyclerView;
    private SmartRefreshLayout smartRefreshLayout;
    private ReplayMeAdapter replayMeAdapter;
    /**
     * The saved user's my_token; it stays null when no user or no token is saved, and is then sent
     * as null.
     */
    private String sessionId;
    /**
     * Zero-based page index, reset by refresh and raised before each load-more request.
     */
    private int page = 0;
    private int limit = 20;
    /**
     * Set by an empty page; while true, onLoadmore sends no request.
     */
    private boolean isLoadAll = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBar.setWindowStatusColor(this, "#FFFFFF");
        setContentView(R.layout.activity_replay_list);
        getSessionId();
        initView();
        // The first load takes the refresh path, so it replaces the data and finishes the refresh
        // indicator.
        getReplayList(true);
    }

    private void getSessionId() {
        UserInfoBean.DataBean userInfo = SpUtil.getInstance(this).getUserInfo();
        if (userInfo != null) {
            String token = userInfo.getMy_token();
            if (!TextUtils.isEmpty(token)) {
                sessionId = token;
            }
        }
    }

    private void initView() {
        backImg = findViewById(R.id.backImg);
        backImg.setOnClickListener(v -> finish());
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        replayMeAdapter = new ReplayMeAdapter(this);
        recyclerView.setAdapter(replayMeAdapter);
        smartRefreshLayout = findViewById(R.id.smartRefresh);
        smartRefreshLayout.setOnRefreshListener(this);
        smartRefreshLayout.setOnLoadmoreListener(this);
    }

    private void getReplayList(boolean init) {
        // init decides which indicator is finished and whether the page replaces or appends the
        // data.
        RetrofitTopicManager.getInstance().getReplayMyPost(sessionId, limit, page, (bean, e) -> {
            if (init) {
                // The indicators finish before the answer is checked, so a failed request still
                // stops the spinner.
                smartRefreshLayout.finishRefresh();
            } else {
                smartRefreshLayout.finishLoadmore();
            }
            // A null answer or null data changes nothing: the adapter and isLoadAll stay as they
            // were.
            if (bean != null && bean.getData() != null) {
                // An empty page marks the list fully loaded and shows the adapter's empty row.
                if (bean.getData().getList() == null || bean.getData().getList().size() == 0) {
                    replayMeAdapter.setEmpty(true);
                    isLoadAll = true;
                } else {
                    isLoadAll = false;
                    replayMeAdapter.setEmpty(false);
                    if (init) {
                        replayMeAdapter.setData(bean.getData().getList());
                    } else {
                        replayMeAdapter.addData(bean.getData().getList());
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Refresh always starts again from page 0.
        page = 0;
        getReplayList(true);
    }

    @Override
    public void onLoadmore(@NonNull RefreshLayout refreshLayout) {
        if (!isLoadAll) {
            // For example, after the first page (page 0), the next load-more asks for page 1 with
            // limit 20.
            page++;
            getReplayList(false);
        } else {
            Toast.makeText(this, R.string.noMorePosts, Toast.LENGTH_SHORT).show();
            // The load-more indicator must be finished even when no request is made, or it keeps
            // spinning.
            smartRefreshLayout.finishLoadmore();
        }
    }
}
