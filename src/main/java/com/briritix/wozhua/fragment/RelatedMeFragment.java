/*
 * Shows a paged feed from getRelatedList in a pull-to-refresh RecyclerView and auto-plays the
 * video item near the middle of the screen as the list scrolls. Commenting, opening content,
 * liking, or passing 60 progress on a video records the post id once in watchIdList and appends it
 * to the comma-separated ids string. The next list request sends that string, and the video screen
 * also receives it. Opening a post stores its row in position and clickBean, so EventBus messages
 * of type 9 and 11 can refresh that row when the id matches. VolumeUtil mutes on resume and
 * unmutes on pause, and videos are released on pause, on view destruction, and when a started
 * video scrolls out of view.
 */
package com.briritix.wozhua.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikit.custom.bean.EventMessage;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.briritix.wozhua.R;
import com.briritix.wozhua.activity.IjkSmallVideoActivity;
import com.briritix.wozhua.activity.PostImageTestActivity;
import com.briritix.wozhua.activity.PostVideoDetailTestActivity;
import com.briritix.wozhua.adapter.AutoPostListAdapter;
import com.briritix.wozhua.bean.PostListBean;
import com.briritix.wozhua.bean.UserInfoBean;
import com.briritix.wozhua.custom.dialog.ReportPopWindow;
import com.briritix.wozhua.holder.OnPostClickListener;
import com.briritix.wozhua.holder.ScrollCalculatorHelper;
import com.briritix.wozhua.request.RetrofitTopicManager;
import com.briritix.wozhua.util.SpUtil;
import com.briritix.wozhua.util.VolumeUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 关联我的
 */
public class RelatedMeFragment extends Fragment implements OnPostClickListener, OnRefreshListener, OnLoadmoreListener {

    private View rootView;
    /**
     * Zero-based page index. A refresh resets it to 0 and each load-more adds 1, taken back when
     * that page does not arrive.
     */
    private int page = 0;
    /**
     * Page size sent with every list request.
     */
    private int limit = 10;
    /**
     * Set when a response has data but an empty or null list, so load-more shows a toast instead
     * of requesting; only a later non-empty response clears it.
     */
    private boolean isLoadAll = false;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private AutoPostListAdapter autoPostListAdapter;
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * Stays null when no user is stored or the token is empty; readAdd is then skipped, but
     * getRelatedList is still sent the null.
     */
    private String sessionId;
    private List<PostListBean.DataBean.ListBean> postList;
    private ReportPopWindow reportPopWindow;

    /**
     * Adapter position of the video started from its start icon, or -1; onScrolled releases all
     * videos once that position leaves the visible range.
     */
    private int clickVideoIndex = -1;
    /**
     * Row and bean of the last opened post, which onReceiveMsg updates in the adapter.
     */
    private int position;
    private PostListBean.DataBean.ListBean clickBean;
    private ScrollCalculatorHelper scrollCalculatorHelper;

    /**
     * Deduplicates ids within one batch; ids holds the same ids in order, each followed by a
     * comma, and both are cleared on each list callback.
     */
    private List<String> watchIdList = new ArrayList<>();
    private String ids;//上传服务器的帖子ID列表

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        rootView = inflater.inflate(R.layout.fragment_related_me, container, false);
        // Order matters: sessionId must be set before the first request, and initView must create
        // recyclerView before autoPlay attaches the scroll listener.
        getSessionId();
        initView(rootView);
        autoPlay();
        getPostList(true);
        return rootView;
    }

    private void getSessionId() {
        UserInfoBean.DataBean userInfo = SpUtil.getInstance(getContext()).getUserInfo();
        if (userInfo != null) {
            String token = userInfo.getMy_token();
            if (!TextUtils.isEmpty(token)) {
                sessionId = token;
            }
        }
    }

    private void initView(View view) {
        // ids must be non-null before getPostList, which calls endsWith on it.
        ids = "";
        recyclerView = view.findViewById(R.id.recyclerView);
        smartRefreshLayout = view.findViewById(R.id.postListRefresh);
        smartRefreshLayout.setOnRefreshListener(this);
        smartRefreshLayout.setOnLoadmoreListener(this);
        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        autoPostListAdapter = new AutoPostListAdapter(getActivity());
        autoPostListAdapter.setOnPostClickListener(this);
        recyclerView.setAdapter(autoPostListAdapter);
        reportPopWindow = new ReportPopWindow(getContext());
        // Restores the activity background alpha to 1 whenever the report popup closes.
        reportPopWindow.setOnDismissListener(() -> {
            reportPopWindow.backgroundAlpha(getActivity(), 1f);
        });
    }

    private void autoPlay() {
        // The play band runs 180 dp either side of the screen's middle. Example: a 1920 px screen
        // where 180 dp is 540 px gives top 960 - 540 = 420 and bottom 1500, which the helper gets
        // along with the player view id.
        int listItemTop = CommonUtil.getScreenHeight(getContext()) / 2 - CommonUtil.dip2px(getContext(), 180);
        int listItemBottom = CommonUtil.getScreenHeight(getContext()) / 2 + CommonUtil.dip2px(getContext(), 180);
        scrollCalculatorHelper = new ScrollCalculatorHelper(R.id.mGsyVideoView, listItemTop, listItemBottom);
        recyclerView.addOnScrollListener(onScrollListener);
    }

    private void getPostList(boolean init) {
        // Drops the trailing comma, e.g. "12,34," is sent as "12,34"; an empty string goes out
        // unchanged.
        if (ids.endsWith(",")) {
            ids = ids.substring(0, ids.length() - 1);
        }
        RetrofitTopicManager.getInstance().getRelatedList(sessionId, limit, page, ids, (bean, e) -> {
            // Cleared on every callback, whether or not bean is null, so collection starts afresh
            // after each response.
            ids = "";
            watchIdList.clear();
            // init true is a refresh, which stops the refresh spinner and replaces the list; false
            // is load-more, which appends.
            if (init) {
                smartRefreshLayout.finishRefresh();
            } else {
                smartRefreshLayout.finishLoadmore();
                // A page that did not arrive is asked for again by the next load-more.
                if (bean == null || bean.getData() == null) page--;
            }
            if (bean != null) {
                if (bean.getData() != null) {
                    // A null bean or null data changes neither the adapter nor isLoadAll. An empty
                    // page leaves page advanced, and isLoadAll then blocks further load-more.
                    if (bean.getData().getList() != null && bean.getData().getList().size() != 0) {
                        isLoadAll = false;
                        autoPostListAdapter.setEmpty(false);
                        postList = bean.getData().getList();
                        if (init) {
                            autoPostListAdapter.setPostList(postList);
                        } else {
                            autoPostListAdapter.addPostList(postList);
                        }
                    } else {
                        autoPostListAdapter.setEmpty(true);
                        isLoadAll = true;
                    }
                }
            }
        });
    }

    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        // Visible range from the latest onScrolled, passed to the helper.
        int firstVisibleItem, lastVisibleItem;

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            scrollCalculatorHelper.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
            lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            // The item count is last - first + 1, e.g. rows 3 to 5 give 3.
            scrollCalculatorHelper.onScroll(recyclerView, firstVisibleItem, lastVisibleItem, lastVisibleItem - firstVisibleItem + 1);
            // Example: clickVideoIndex 4 with rows 5 to 8 visible gives 5 > 4, so all videos are
            // released and the index reset; rows 2 to 6 keep it playing.
            if (clickVideoIndex != -1 && (firstVisibleItem > clickVideoIndex || lastVisibleItem < clickVideoIndex)) {
                GSYVideoManager.releaseAllVideos();
                clickVideoIndex = -1;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // A report popup left open when the user navigated away is closed on return.
        if (reportPopWindow != null && reportPopWindow.isShowing()) reportPopWindow.dismiss();
        VolumeUtil.muteSystem(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        GSYVideoManager.releaseAllVideos();
        VolumeUtil.unMuteSystem(getContext());
    }

    @Override
    public void clickCommentListener(int i, PostListBean.DataBean.ListBean listBean) {
        // The same once-per-batch id recording appears in the comment, content, like and progress
        // handlers.
        if (!watchIdList.contains(listBean.getId())) {
            watchIdList.add(listBean.getId());
            ids += listBean.getId() + ",";
        }
        skipToDetailActivity(i, listBean);
    }

    @Override
    public void clickMoreListener(int i, PostListBean.DataBean.ListBean listBean) {
        // The post id must parse as an integer, or Integer.valueOf throws NumberFormatException.
        reportPopWindow.setInfo(Integer.valueOf(listBean.getId()));
        reportPopWindow.show();
        reportPopWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void clickContentListener(int i, PostListBean.DataBean.ListBean listBean) {
        if (!watchIdList.contains(listBean.getId())) {
            watchIdList.add(listBean.getId());
            ids += listBean.getId() + ",";
        }
        skipToDetailActivity(i, listBean);
    }

    @Override
    public boolean clickVideoStartIcon(int i, PostListBean.DataBean.ListBean listBean) {
        // Only the start icon sets clickVideoIndex, so only videos started this way are released
        // by scrolling out of view.
        clickVideoIndex = i;
        position = i;
        clickBean = listBean;
        // Passes ids as collected so far, trailing comma included.
        IjkSmallVideoActivity.start(getContext(), listBean, ids, false);
        return true;
    }

    @Override
    public boolean touchSurfaceDown(int i, PostListBean.DataBean.ListBean listBean) {
        position = i;
        clickBean = listBean;
        IjkSmallVideoActivity.start(getContext(), listBean, ids, false);
        return true;
    }

    @Override
    public void clickCoverImgListener(int i, PostListBean.DataBean.ListBean listBean) {
        position = i;
        clickBean = listBean;
        IjkSmallVideoActivity.start(getContext(), listBean, ids, false);
    }

    @Override
    public void clickLikeListener(int i, PostListBean.DataBean.ListBean listBean) {
        if (!watchIdList.contains(listBean.getId())) {
            watchIdList.add(listBean.getId());
            ids += listBean.getId() + ",";
        }
    }

    @Override
    public void onVideoProgressUpdate(int progress, int position, PostListBean.DataBean.ListBean listBean) {
        // Only progress strictly above 60 counts: 61 records the id, 60 does not.
        if (progress > 60) {
            if (!watchIdList.contains(listBean.getId())) {
                watchIdList.add(listBean.getId());
                ids += listBean.getId() + ",";
            }
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Refresh asks for page 0 again; isLoadAll keeps its value until the response arrives.
        page = 0;
        getPostList(true);
    }

    @Override
    public void onLoadmore(@NonNull RefreshLayout refreshLayout) {
        // Example: at page 2, load-more requests page 3, and a failed response moves it back to 2.
        if (!isLoadAll) {
            page++;
            getPostList(false);
        } else {
            Toast.makeText(getContext(), "没有更多帖子了", Toast.LENGTH_SHORT).show();
            smartRefreshLayout.finishLoadmore();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(EventMessage message) {
        // For type 9 the message text is a post id; the reply object is stored on clickBean and
        // the row is redrawn only when that id matches it.
        if (message.getType() == 9) {
            String id = message.getMessage();
            if (null == clickBean || TextUtils.isEmpty(id)) return;
            if (clickBean.getId().equals(id)) {
                clickBean.setReply(message.getObj());
                autoPostListAdapter.update(position, clickBean);
            }
        }
        // For type 11 the object is a post; if its id matches clickBean, it replaces the row at
        // the stored position. Both types are checked on every message.
        if (message.getType() == 11) {
            Object obj = message.getObject();
            if (obj instanceof PostListBean.DataBean.ListBean) {
                PostListBean.DataBean.ListBean bean = (PostListBean.DataBean.ListBean) obj;
                if (bean == null) return;
                if (clickBean == null) return;
                if (bean.getId().equals(clickBean.getId())) autoPostListAdapter.update(position, bean);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the register in onCreateView, which runs again for each new view.
        EventBus.getDefault().unregister(this);
        // Stops any playback once the view is gone.
        GSYVideoManager.releaseAllVideos();
    }

    private void skipToDetailActivity(int i, PostListBean.DataBean.ListBean bean) {
        // Stops playback before leaving, and records the row so later events can update it.
        GSYVideoManager.releaseAllVideos();
        position = i;
        clickBean = bean;
        // readAdd is sent only with a session token.
        if (!TextUtils.isEmpty(sessionId))
            RetrofitTopicManager.getInstance().readAdd(Integer.valueOf(bean.getId()), sessionId);
        if (bean != null) {
            if (bean.getType().equals("image")) {
                PostImageTestActivity.start(getContext(), bean, false);
            } else if (bean.getType().equals("video")) {
                PostVideoDetailTestActivity.start(getContext(), bean, false);
            }
        }
    }

}
