/*
 * Shows a paged, pull-to-refresh list of posts, either for a topic category with a collapsing
 * banner header or, when the top image is hidden, under a plain white title bar titled as my posts
 * or another user's posts. initView finds the views, sets up the scroll-driven video helper and
 * the adapter, resolves the session id and loads page 0; refresh and load-more then call
 * getPostList, sharing the page and isLoadAll fields. Tapping a post records its row and bean in
 * position and clickBean, so later EventBus messages of type 9 or 11 can update that row in place.
 * Playing videos are released on pause, on destroy, before opening a detail screen, and when the
 * clicked video row scrolls out of view.
 */
package com.briritix.wozhua.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.netease.nim.uikit.custom.bean.EventMessage;
import com.netease.nim.uikit.custom.fragment.MBaseFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.briritix.wozhua.R;
import com.briritix.wozhua.activity.IjkSmallVideoActivity;
import com.briritix.wozhua.activity.PostImageTestActivity;
import com.briritix.wozhua.activity.PostImgActivity;
import com.briritix.wozhua.activity.PostVideoActivity;
import com.briritix.wozhua.activity.PostVideoDetailTestActivity;
import com.briritix.wozhua.adapter.AutoPostListAdapter;
import com.briritix.wozhua.bean.CatListBean;
import com.briritix.wozhua.bean.DeletePostBean;
import com.briritix.wozhua.bean.PostListBean;
import com.briritix.wozhua.bean.UserInfoBean;
import com.briritix.wozhua.custom.dialog.MDialog;
import com.briritix.wozhua.custom.dialog.ReportPopWindow;
import com.briritix.wozhua.holder.OnPostClickListener;
import com.briritix.wozhua.holder.ScrollCalculatorHelper;
import com.briritix.wozhua.request.RetrofitCallBackSin;
import com.briritix.wozhua.request.RetrofitTopicManager;
import com.briritix.wozhua.util.SpUtil;
import com.briritix.wozhua.util.StatusBar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is its own listener for adapter post clicks, pull-to-refresh, load-more and view
 * clicks, so all these callbacks read and write the shared fields below.
 */
public class BasePostListFragment extends MBaseFragment implements OnPostClickListener, OnRefreshListener, OnLoadmoreListener, View.OnClickListener {
    private ImageView backImg;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private AutoPostListAdapter autoPostListAdapter;
    private SmartRefreshLayout postListRefresh;
    private ReportPopWindow reportPopWindow;
    private View rootView;
    /**
     * Zero-based page index sent with each request for 20 posts; reset to 0 by a refresh and
     * incremented by load-more.
     */
    private int page = 0;
    /**
     * Set true when a response carries a null or empty list; load-more then only shows a toast
     * instead of requesting.
     */
    private boolean isLoadAll = false;
    private CircleImageView postImg, postTextImg, postVideoImg;
    private FrameLayout postContainer;
    private TextView topicTv;
    private ImageView topImg;
    private AppBarLayout appBarLayout;
    private RelativeLayout topContainer, collapseContainer;
    private FrameLayout topFrameLayout;
    private TextView decTv;

    private List<PostListBean.DataBean.ListBean> postList;

    private ScrollCalculatorHelper scrollCalculatorHelper;

    private int position;  //点击的项在列表中位置
    /**
     * Post last opened or tapped; together with position it locates the row that onReceiveMsg
     * updates.
     */
    private PostListBean.DataBean.ListBean clickBean;

    /**
     * True drops the banner and uses a dark-on-white title bar; it also adds isTop "y" to
     * requests, and together with isMyPost it turns the More action into delete and allows the
     * stored-token session fallback.
     */
    private boolean isHideTopImg = false;
    private CatListBean.DataBean.ChildsBean childBean;
    private String sessionId;
    private boolean isMyPost = false; //是否是我的动态或他人动态

    private int clickVideoIndex = -1; //点击播放video的下标
    /**
     * childBean is read without a null check when isHideTopImg is false (banner, description,
     * title), so it must be non-null in that mode; getPostList alone tolerates null.
     */
    public BasePostListFragment(CatListBean.DataBean.ChildsBean childBean, boolean isHideTopImg, boolean isMyPost,String sessionId) {
        this.childBean = childBean;
        this.isHideTopImg = isHideTopImg;
        this.isMyPost = isMyPost;
        this.sessionId = sessionId;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the subscription follows the
        // fragment's lifetime rather than its view's.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_base_post_list, container, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View view) {
        postList = new ArrayList<>();
        topImg = view.findViewById(R.id.topImg);
        appBarLayout = view.findViewById(R.id.appBarLayout);
        topContainer = view.findViewById(R.id.topContainer);
        collapseContainer = view.findViewById(R.id.collapseContainer);
        topFrameLayout = view.findViewById(R.id.topFrameLayout);
        decTv = view.findViewById(R.id.decTv);

        if (isHideTopImg) {
            collapseContainer.setVisibility(View.GONE);
        } else {
            collapseContainer.setVisibility(View.VISIBLE);
            Glide.with(getContext()).load(childBean.getBanner()).into(topImg);

            if (!TextUtils.isEmpty(childBean.getDescription())){
                decTv.setText(childBean.getDescription());
                decTv.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/AvenirNext-Medium.ttf"));
            }


            // Falls back to 80 px when the status bar height cannot be read as a positive value.
            int statusBarHeight = StatusBar.getStatusBarHeight(getActivity());
            if (statusBarHeight <= 0) {
                statusBarHeight = 80;
            }
            int finalStatusBarHeight = statusBarHeight;
            // Posted so topContainer has been measured; the overlay takes its width and its height
            // plus the status bar, e.g. 80 + 150 = 230 px tall.
            topContainer.post(() -> {
                int height = finalStatusBarHeight + topContainer.getHeight();
                int width = topContainer.getWidth();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,height);
                topFrameLayout.setLayoutParams(params);
            });
        }


        recyclerView = view.findViewById(R.id.recyclerView);
        // Must run after recyclerView is found because it attaches the scroll listener; the
        // listener reads linearLayoutManager, which is set just below before any scroll can occur.
        autoPlay();
        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Own-post lists use the adapter constructor with the extra true flag.
        if (isMyPost) {
            autoPostListAdapter = new AutoPostListAdapter(getActivity(), true);
        } else {
            autoPostListAdapter = new AutoPostListAdapter(getActivity());
        }
        recyclerView.setAdapter(autoPostListAdapter);
        autoPostListAdapter.setOnPostClickListener(this);
        postListRefresh = view.findViewById(R.id.postListRefresh);
        postListRefresh.setOnRefreshListener(this);
        postListRefresh.setOnLoadmoreListener(this);
        backImg = view.findViewById(R.id.backImg);
        backImg.setOnClickListener(this);
        topicTv = view.findViewById(R.id.topicTv);
        if (isHideTopImg) {
            topicTv.setTextColor(Color.BLACK);
            topFrameLayout.setBackgroundColor(Color.WHITE);
            backImg.setImageResource(R.drawable.nim_actionbar_dark_back_icon);

            if (isMyPost){
                topicTv.setText(getString(R.string.myPost));
            }else {
                topicTv.setText(getString(R.string.otherPost));
            }
        } else {
            topicTv.setText(childBean.getName());
        }

        // Only for my-post lists without a passed session does it fall back to the stored user's
        // my_token; if that is also empty, sessionId stays empty and getPostList and delete do
        // nothing.
        if (TextUtils.isEmpty(sessionId)){
            if (isMyPost && isHideTopImg){
                UserInfoBean.DataBean userInfo = SpUtil.getInstance(getContext()).getUserInfo();
                if (userInfo != null) {
                    String my_token = userInfo.getMy_token();
                    if (!TextUtils.isEmpty(my_token)){
                        sessionId = my_token;
                    }
                }
            }
        }

        page = 0;
        getPostList(true);

        // Dismissing the report popup restores the window background alpha to 1.
        reportPopWindow = new ReportPopWindow(getContext());
        reportPopWindow.setOnDismissListener(() -> reportPopWindow.backgroundAlpha(getActivity(), 1f));

        postImg = view.findViewById(R.id.postImg);
        postTextImg = view.findViewById(R.id.postText);
        postVideoImg = view.findViewById(R.id.postVideo);
        postContainer = view.findViewById(R.id.postContainer);
        postImg.setOnClickListener(this);
        postTextImg.setOnClickListener(this);
        postVideoImg.setOnClickListener(this);
        postContainer.setOnClickListener(this);

        if (!isHideTopImg) {
            // verticalOffset is 0 when expanded and grows negative as the header collapses; past
            // 20 px the bar turns white with alpha |offset| / appBar height, e.g. offset -150 with
            // height 600 gives 0.25, otherwise it is transparent with white title and full alpha.
            appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
                if (verticalOffset < -20) {
                    topFrameLayout.setBackgroundColor(Color.WHITE);
                    backImg.setImageResource(R.drawable.nim_actionbar_dark_back_icon);
                    topicTv.setTextColor(Color.BLACK);

                    int height = appBarLayout.getHeight();
                    float alpha = (float) (Math.abs(verticalOffset) * 1.0 / height);
                    topFrameLayout.setAlpha(alpha);
                } else {
                    topFrameLayout.setBackgroundColor(Color.TRANSPARENT);
                    topicTv.setTextColor(Color.WHITE);
                    backImg.setImageResource(R.drawable.nim_actionbar_white_back_icon);
                    topFrameLayout.setAlpha(1);
                }
            });
        }
    }

    private void autoPlay() {
        // Builds a band 520 dp tall centred on the screen, e.g. a 2000 px screen at density 3
        // gives 1000 - 780 = 220 to 1780 px, and hands it with the video view id to
        // ScrollCalculatorHelper.
        int top = CommonUtil.getScreenHeight(getContext()) / 2 - CommonUtil.dip2px(getContext(), 260);
        int bottom = CommonUtil.getScreenHeight(getContext()) / 2 + CommonUtil.dip2px(getContext(), 260);

        scrollCalculatorHelper = new ScrollCalculatorHelper(R.id.mGsyVideoView, top, bottom);
        //滑动监听
        recyclerView.addOnScrollListener(onScrollListener);


    }

    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Forwards scroll state changes to the helper so it can react when scrolling settles.
            scrollCalculatorHelper.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
            int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            // Visible count is last - first + 1, e.g. rows 3 to 6 give 4.
            scrollCalculatorHelper.onScroll(recyclerView, firstVisibleItem, lastVisibleItem, lastVisibleItem - firstVisibleItem + 1);


            // Once the row whose play icon was tapped leaves the visible range, all videos are
            // released and the index cleared so this fires once.
            if (clickVideoIndex != -1 && (firstVisibleItem > clickVideoIndex || lastVisibleItem < clickVideoIndex)) {
                GSYVideoManager.releaseAllVideos();
                clickVideoIndex = -1;
            }

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to the screen closes a leftover report popup and collapses the post menu.
        if (reportPopWindow != null && reportPopWindow.isShowing()) {
            reportPopWindow.dismiss();
        }
        showPostMenu(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        GSYVideoManager.releaseAllVideos();
    }

    /**
     * childId stays null when there is no childBean, and isTop is "y" only in hidden-banner mode.
     * isFresh true replaces the adapter list, false appends to it. A null bean or null data
     * changes nothing, so errors leave the list as it was; a null or empty list marks the adapter
     * empty and sets isLoadAll. postList ends up holding only the latest page.
     */
    private void getPostList(boolean isFresh) {
        String childId = null;
        if (childBean != null) {
            childId = childBean.getId();
        }
        String isTop = null;
        if (isHideTopImg) {
            isTop = "y";
        }

        // Without a session no request is sent and the list stays empty.
        if (TextUtils.isEmpty(sessionId)){
            return;
        }
        RetrofitTopicManager.getInstance().getMyPost(childId, sessionId, isTop, 20, page, new RetrofitCallBackSin<PostListBean>() {
            @Override
            public void onResponse(PostListBean bean, Throwable error) {
                if (bean != null && bean.getData() != null) {
                    if (bean.getData().getList() == null || bean.getData().getList().size() == 0) {
                        autoPostListAdapter.setEmpty(true);
                        isLoadAll = true;
                    } else {
                        isLoadAll = false;
                        autoPostListAdapter.setEmpty(false);
                        postList = bean.getData().getList();
                        if (isFresh) {
                            autoPostListAdapter.setPostList(postList);
                        } else {
                            autoPostListAdapter.addPostList(postList);
                        }
                    }
                }
            }
        });
    }


    /**
     * Likes are not handled here.
     */
    @Override
    public void clickLikeListener(int position, PostListBean.DataBean.ListBean bean) {
    }

    @Override
    public void clickCommentListener(int position, PostListBean.DataBean.ListBean bean) {
        skipToDetailActivity(position, bean);
    }

    @Override
    public void clickMoreListener(int position, PostListBean.DataBean.ListBean bean) {
        // Delete is offered only on the own-posts list; every other list reports the post.
        if (isHideTopImg && isMyPost) {
            //删除
            delete(position, bean);
        } else {
            //举报
            report(bean);
        }

    }

    private void report(PostListBean.DataBean.ListBean bean) {
        if (reportPopWindow == null) {
            reportPopWindow = new ReportPopWindow(getContext());
        }

        // The post id must be a decimal integer string for Integer.valueOf.
        reportPopWindow.setInfo(Integer.valueOf(bean.getId()));

        reportPopWindow.show();
        // Shown anchored to the bottom of the fragment's root view.
        reportPopWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    private void delete(int position, PostListBean.DataBean.ListBean listBean) {
        // Without a session the confirmation dialog is not shown at all.
        if (TextUtils.isEmpty(sessionId)){
            return;
        }
        MDialog dialog = new MDialog(getContext());
        dialog.setTitle("确定删除？");
        dialog.setContent("");
        dialog.setOnSelectListener(new MDialog.OnSelectListener() {
            @Override
            public void onClickYesListener() {
                dialog.dismiss();
                // Loading is shown before the request and ended in the callback whatever the
                // result; the row is removed only when the response code is 0.
                showLoading(" Loading... ",false);
                RetrofitTopicManager.getInstance().deletePost(listBean.getId(),sessionId,new RetrofitCallBackSin<DeletePostBean>(){

                    @Override
                    public void onResponse(DeletePostBean bean, Throwable error) {
                        if (bean != null && bean.getCode() == 0){
                            // position is the row index captured when the dialog was opened.
                            autoPostListAdapter.delete(position);
                        }
                        endLoading();
                    }
                });
            }

            @Override
            public void onClickNoListener() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void clickContentListener(int position, PostListBean.DataBean.ListBean bean) {
        skipToDetailActivity(position, bean);
    }

    @Override
    public boolean clickVideoStartIcon(int position, PostListBean.DataBean.ListBean bean) {

        // Only this handler sets clickVideoIndex, which lets the scroll listener release the video
        // when its row scrolls away. Other users' posts open IjkSmallVideoActivity and return
        // true; own posts return false.
        clickVideoIndex = position;
        this.position = position;
        this.clickBean = bean;
        if (!isMyPost) {
            IjkSmallVideoActivity.start(getContext(), bean, "", isMyPost);
            return true;
        }
        return false;
    }

    @Override
    public boolean touchSurfaceDown(int position, PostListBean.DataBean.ListBean bean) {
        // Like clickVideoStartIcon but without recording clickVideoIndex.
        this.position = position;
        this.clickBean = bean;
        if (!isMyPost) {
            IjkSmallVideoActivity.start(getContext(), bean, "", isMyPost);
            return true;
        }
        return false;
    }

    @Override
    public void clickCoverImgListener(int position, PostListBean.DataBean.ListBean bean) {
        this.position = position;
        this.clickBean = bean;
        if (!isMyPost) {
            IjkSmallVideoActivity.start(getContext(), bean, "", isMyPost);
        }
    }

    @Override
    public void onVideoProgressUpdate(int progress, int position, PostListBean.DataBean.ListBean bean) {

    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        page = 0;
        getPostList(true);
        // The refresh indicator is closed after 2000 ms regardless of when or whether the response
        // arrives.
        postListRefresh.finishRefresh(2000);
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // page advances before the request, so a load-more after the last page asks for the next
        // index.
        if (!isLoadAll) {
            page++;
            getPostList(false);
            postListRefresh.finishLoadmore(2000);
        } else {
            Toast.makeText(getContext(), "没有更多帖子了", Toast.LENGTH_SHORT).show();
            postListRefresh.finishLoadmore();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backImg:
                getActivity().finish();
                break;

            case R.id.postImg:
                // postImg toggles the menu, using postTextImg's visibility as the current open
                // state.
                if (postTextImg.getVisibility() == View.VISIBLE) {
                    showPostMenu(false);
                } else {
                    showPostMenu(true);
                }
                break;

            case R.id.postContainer:
                showPostMenu(false);
                break;


            case R.id.postText:
                startActivity(new Intent(getContext(), PostImgActivity.class));
                break;

            case R.id.postVideo:
                startActivity(new Intent(getContext(), PostVideoActivity.class));
                break;
        }
    }

    /**
     * Shows or hides the text and video post buttons and the container together, and switches
     * postImg between close and create icons to match.
     */
    private void showPostMenu(boolean show) {
        int visibility = View.GONE;
        if (show) {
            visibility = View.VISIBLE;
        }
        postTextImg.setVisibility(visibility);
        postVideoImg.setVisibility(visibility);
        postContainer.setVisibility(visibility);



        if(show){
            postImg.setImageResource(R.mipmap.close);
        }else {
            postImg.setImageResource(R.mipmap.create);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(EventMessage message) {
        // Type 9 carries a post id as its text; when it matches clickBean, the message object
        // becomes the reply and the row at position is refreshed. Events about any other post are
        // ignored.
        if (message.getType() == 9) {
            String postId = message.getMessage();
            if (clickBean != null && !TextUtils.isEmpty(postId) && clickBean.getId().equals(postId)) {
                clickBean.setReply(message.getObj());

                autoPostListAdapter.update(position, clickBean);
            }
        }

        // Type 11 replaces the item at the last clicked position when it is the same post.
        if (message.getType() == 11 && message.getObject() instanceof PostListBean.DataBean.ListBean) {
            PostListBean.DataBean.ListBean bean = (PostListBean.DataBean.ListBean) message.getObject();
            if (clickBean != null && clickBean.getId().equals(bean.getId())) autoPostListAdapter.update(position, bean);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the register call in onCreate; videos are released as the
        // fragment goes away.
        EventBus.getDefault().unregister(this);
        GSYVideoManager.releaseAllVideos();
    }

    private void skipToDetailActivity(int position, PostListBean.DataBean.ListBean bean) {
        // Releases videos, records the row for later event updates, and reports a read when a
        // session exists before opening the image or video detail screen; posts of any other type
        // open nothing.
        GSYVideoManager.releaseAllVideos();
        this.position = position;
        this.clickBean = bean;
        if (!TextUtils.isEmpty(sessionId)) {
            RetrofitTopicManager.getInstance().readAdd(Integer.valueOf(bean.getId()), sessionId);
        }

        if (bean != null) {
            if (bean.getType().equals("image")) {
                PostImageTestActivity.start(getContext(), bean, false);
            } else if (bean.getType().equals("video")) {
                PostVideoDetailTestActivity.start(getContext(), bean, false);
            }
        }
    }
}
