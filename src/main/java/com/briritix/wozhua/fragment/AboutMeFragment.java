/*
 * Shows a paged feed of related posts from RetrofitTopicManager in a RecyclerView, with
 * pull-to-refresh and load-more. Likes, comment and content taps, and video progress above 60 add
 * a post id to watchIdList and the comma-joined ids string, and the next list request sends and
 * then clears them. Opening a post stores its row and bean, so EventBus messages of type 9 and 11
 * can update that row when it changes elsewhere. Other message types count unread news for a
 * banner and record tab indices, which decide whether scrolling a clicked video off screen
 * releases playback. The fragment registers on EventBus in onCreate and unregisters in onDestroy.
 */
package com.briritix.wozhua.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikit.custom.bean.EventMessage;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.briritix.wozhua.R;
import com.briritix.wozhua.activity.PostImageTestActivity;
import com.briritix.wozhua.activity.PostVideoDetailTestActivity;
import com.briritix.wozhua.activity.ReplayListActivity;
import com.briritix.wozhua.adapter.PostListAdapter;
import com.briritix.wozhua.bean.PostListBean;
import com.briritix.wozhua.bean.UserInfoBean;
import com.briritix.wozhua.custom.dialog.ReportPopWindow;
import com.briritix.wozhua.request.RetrofitTopicManager;
import com.briritix.wozhua.util.SpUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AboutMeFragment extends Fragment implements PostListAdapter.OnPostClickListener, OnRefreshListener, OnLoadmoreListener, View.OnClickListener {
    private View rootView;
    private RecyclerView recyclerView;
    /**
     * Zero-based page index, reset to 0 on refresh and raised by one on each load-more.
     */
    private int page = 0;
    private int limit = 10;
    private List<PostListBean.DataBean.ListBean> postList;
    private PostListAdapter postListAdapter;
    private LinearLayoutManager linearLayoutManager;
    private SmartRefreshLayout postListRefresh;
    private ReportPopWindow reportPopWindow;
    private String sessionId;
    /**
     * Row index of the post last opened by skipToDetailActivity, used to redraw that row from
     * events.
     */
    private int position;
    private PostListBean.DataBean.ListBean clickBean;
    /**
     * Set when a response brings an empty list, after which load-more stops raising the page and
     * only shows a toast.
     */
    private boolean isLoadAll = false;
    private RelativeLayout newMesContainer;
    private TextView fcmTv;
    /**
     * Static, so the count is shared by every instance of this fragment; it rises with each type
     * 10 message and returns to 0 when the banner is tapped.
     */
    public static int unreadCount = 0;
    /**
     * Adapter position of the last tapped video start icon; -1 means no video has been started
     * from this list.
     */
    private int clickVideoIndex = -1;
    /**
     * Comma-joined ids of engaged posts, such as "12,15,", with the trailing comma cut before
     * sending.
     */
    private String ids = "";
    /**
     * Guards against adding the same id to ids twice between requests.
     */
    private List<String> watchIdList = new ArrayList<>();
    private int viewVideoIndex = -1;

    /**
     * Both indices come from type 15 and 16 messages; scroll releases video only while both equal
     * "0", so with these start values it stays off until a type 15 message sends "0".
     */
    private String mainFragmentIndex = "1";
    private String communityFragmentIndex = "0";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_about_me, container, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        postList = new ArrayList<>();
        fcmTv = rootView.findViewById(R.id.fcmTv);
        newMesContainer = rootView.findViewById(R.id.newMesContainer);
        newMesContainer.setOnClickListener(this);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        postListAdapter = new PostListAdapter(getContext());
        recyclerView.setAdapter(postListAdapter);
        recyclerView.addOnScrollListener(onScrollListener);
        postListAdapter.setOnPostClickListener(this);
        postListRefresh = rootView.findViewById(R.id.postListRefresh);
        postListRefresh.setOnRefreshListener(this);
        postListRefresh.setOnLoadmoreListener(this);
        UserInfoBean.DataBean userInfo = SpUtil.getInstance(getContext()).getUserInfo();
        if (userInfo != null) {
            String my_token = userInfo.getMy_token();
            if (!TextUtils.isEmpty(my_token)) {
                // Without a non-empty token sessionId stays null, it is passed as null to
                // getRelatedList, and readAdd is skipped.
                sessionId = my_token;
            }
        }
        page = 0;
        // The first load passes true, so the refresh spinner is finished and the adapter list is
        // replaced, not appended.
        getPostList(true);
        reportPopWindow = new ReportPopWindow(getContext());
        reportPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores the host activity's background alpha to fully opaque each time the
                // report popup closes.
                reportPopWindow.backgroundAlpha(getActivity(), 1.0f);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A report popup still showing when the fragment comes back is closed, which also triggers
        // the alpha reset.
        if (reportPopWindow != null && reportPopWindow.isShowing()) {
            reportPopWindow.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops every player whenever the fragment pauses, for example when a detail screen opens.
        GSYVideoManager.releaseAllVideos();
    }

    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (mainFragmentIndex.equals("0") && communityFragmentIndex.equals("0")) {
                int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                // With clickVideoIndex 5 and rows 7 to 12 visible, 7 > 5 releases the video; with
                // rows 2 to 8 visible it keeps playing.
                if (clickVideoIndex != -1 && (firstVisibleItemPosition > clickVideoIndex || lastVisibleItemPosition < clickVideoIndex)) {
                    GSYVideoManager.releaseAllVideos();
                }
            }


        }

    };

    private void getPostList(boolean isRefresh) {
        // drop the trailing separator of the watched post ids sent with the request
        if (ids.endsWith(",")) {
            ids = ids.substring(0, ids.length() - 1);
        }
        // The callback clears ids and watchIdList after every reply, failed or not, so each batch
        // of engaged ids goes out with a single request.
        RetrofitTopicManager.getInstance().getRelatedList(sessionId, limit, page, ids, (listBeanBaseResponse, error) -> {
            ids = "";
            watchIdList.clear();
            // The spinner finished matches the call that started it: refresh for page 0, load-more
            // for later pages.
            if (isRefresh) {
                postListRefresh.finishRefresh();
            } else {
                postListRefresh.finishLoadmore();
            }
            // A null response or null data only stops the spinner and leaves the list and
            // isLoadAll unchanged.
            if (listBeanBaseResponse != null) {
                if (listBeanBaseResponse.getData() != null) {
                    if (listBeanBaseResponse.getData().getList() == null || listBeanBaseResponse.getData().getList().size() == 0) {
                        postListAdapter.setEmpty(true);
                        isLoadAll = true;
                    } else {
                        isLoadAll = false;
                        postListAdapter.setEmpty(false);
                        postList = listBeanBaseResponse.getData().getList();
                        if (isRefresh) {
                            // Refresh replaces the adapter's rows, while load-more appends the new
                            // page after them.
                            postListAdapter.setPostList(postList);
                        } else {
                            postListAdapter.addPostList(postList);
                        }
                        // postList then points at the adapter's full data instead of just the
                        // latest page.
                        postList = postListAdapter.getData();
                    }
                }
            }
        });
    }


    @Override
    public boolean touchSurfaceDown(int position, PostListBean.DataBean.ListBean bean) {
        return false;
    }

    @Override
    public void clickLikeListener(int position, PostListBean.DataBean.ListBean bean) {
        // A like counts as engagement and is recorded once per post until the next request clears
        // the list.
        if (!watchIdList.contains(bean.getId())) {
            watchIdList.add(bean.getId());
            ids += bean.getId() + ",";
        }
    }

    @Override
    public void onVideoProgressUpdate(int progress, int position, PostListBean.DataBean.ListBean bean) {
        // Only progress strictly above 60 counts, so 61 adds the id and 60 does not.
        if (progress > 60 && !watchIdList.contains(bean.getId())) {
            watchIdList.add(bean.getId());
            ids += bean.getId() + ",";
        }

    }

    @Override
    public void clickCommentListener(int position, PostListBean.DataBean.ListBean bean) {
        if (!watchIdList.contains(bean.getId())) {
            watchIdList.add(bean.getId());
            ids += bean.getId() + ",";
        }
        // The id is recorded before navigation so the next list request includes it.
        skipToDetailActivity(position, bean);
    }

    @Override
    public void clickMoreListener(int position, PostListBean.DataBean.ListBean bean) {
        // The string id is parsed with Integer.valueOf, so a non-numeric id throws
        // NumberFormatException here.
        reportPopWindow.setInfo(Integer.valueOf(bean.getId()));
        reportPopWindow.show();
        reportPopWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void clickContentListener(int position, PostListBean.DataBean.ListBean bean) {
        if (!watchIdList.contains(bean.getId())) {
            watchIdList.add(bean.getId());
            ids += bean.getId() + ",";
        }
        skipToDetailActivity(position, bean);


    }

    @Override
    public boolean clickVideoStartIcon(int position, PostListBean.DataBean.ListBean bean) {
        // Stores the row so onScrolled can tell when that video has left the screen; returning
        // false is the only result.
        clickVideoIndex = position;
        return false;
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Pull-to-refresh starts over at page 0 and replaces the list.
        page = 0;
        getPostList(true);
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // After an empty page the toast says there are no more posts, and finishLoadmore is called
        // here because no request runs.
        if (!isLoadAll) {
            page += 1;
            getPostList(false);
        } else {
            Toast.makeText(getContext(), "没有更多帖子了", Toast.LENGTH_SHORT).show();
            postListRefresh.finishLoadmore();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(EventMessage message) {
        // Type 9 carries a post id in getMessage and reply data in getObj; it applies only when
        // the id equals the last opened post.
        if (message.getType() == 9) {
            String id = message.getMessage();
            if (clickBean != null && !TextUtils.isEmpty(id)) {
                if (clickBean.getId().equals(id)) {
                    clickBean.setReply(message.getObj());
                    postListAdapter.update(position, clickBean);
                }
            }
        }
        if (message.getType() == 11) {
            if (message.getObject() instanceof PostListBean.DataBean.ListBean) {
                PostListBean.DataBean.ListBean update = (PostListBean.DataBean.ListBean) message.getObject();
                // Replaces the row at the last opened position when it is the same post.
                if (clickBean != null && clickBean.getId().equals(update.getId())) postListAdapter.update(position, update);
            }
        }
        // Type 10 adds one unread item and shows the banner, with the count formatted into the
        // unreadNews string.
        if (message.getType() == 10) {
            unreadCount++;
            newMesContainer.setVisibility(View.VISIBLE);
            fcmTv.setText(getString(R.string.unreadNews, unreadCount));
        }
        if (message.getType() == 15) {
            // Types 15 and 16 set the tab indices checked in onScrolled.
            mainFragmentIndex = message.getMessage();
        }
        if (message.getType() == 16) {
            communityFragmentIndex = message.getMessage();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Unregistering pairs with the registration in onCreate, and releasing players frees any
        // video still held.
        GSYVideoManager.releaseAllVideos();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.newMesContainer) {
            Intent intent = new Intent(getContext(), ReplayListActivity.class);
            startActivity(intent);
            // Opening the reply list hides the banner and resets the shared unread count.
            newMesContainer.setVisibility(View.GONE);
            unreadCount = 0;
        }
    }

    private void skipToDetailActivity(int position, PostListBean.DataBean.ListBean bean) {
        // Playback stops before the detail screen opens.
        GSYVideoManager.releaseAllVideos();
        this.position = position;
        // Saving the row and bean lets type 9 and 11 events update this row after the detail
        // screen changes it.
        clickBean = bean;
        if (!TextUtils.isEmpty(sessionId)) {
            RetrofitTopicManager.getInstance().readAdd(Integer.valueOf(bean.getId()), sessionId);
        }
        if (bean != null) {
            // Only the types "image" and "video" open a screen; any other type opens nothing,
            // though readAdd has already been sent.
            if (bean.getType().equals("image")) {
                PostImageTestActivity.start(getContext(), bean, false);
            } else if (bean.getType().equals(("video"))) {
                PostVideoDetailTestActivity.start(getContext(), bean, false);
            }
        }
    }
}
