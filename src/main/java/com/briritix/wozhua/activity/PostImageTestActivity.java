/*
 * Shows one post's images in a collapsible header with its comments listed below, one page of
 * `limit` rows per request. It also offers a page indicator, a page-picker popup, a like toggle
 * and a reply popup. Nothing is set up until permissions are granted; then `getData`, `initView`,
 * `setAdapter` and `setListener` run in that order, because each relies on fields the previous
 * step filled. Paging state is shared through `start` (the current zero-based page), `firstStart`
 * (the page the loaded run of rows begins at) and `totalPage`. `getPostDetail` fetches page
 * `start` and either appends its rows or inserts them below the two leading header rows.
 * Pull-to-refresh loads the previous page, load-more loads the next one, and an EventBus message
 * about a changed reply count resets everything to page one.
 */
package com.briritix.wozhua.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.netease.nim.uikit.custom.bean.EventMessage;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.briritix.wozhua.R;
import com.briritix.wozhua.adapter.CommentAdapter;
import com.briritix.wozhua.adapter.PostImgDetailAdapter;
import com.briritix.wozhua.bean.NormalPostBean;
import com.briritix.wozhua.bean.PostCommentBean;
import com.briritix.wozhua.bean.PostListBean;
import com.briritix.wozhua.bean.UserInfoBean;
import com.briritix.wozhua.custom.AppBarStateChangeListener;
import com.briritix.wozhua.custom.dialog.PagePickerPopWindow;
import com.briritix.wozhua.custom.dialog.ReplayComPopWindow;
import com.briritix.wozhua.request.RetrofitCallBackSin;
import com.briritix.wozhua.request.RetrofitTopicManager;
import com.briritix.wozhua.stick.StickyItemDecoration;
import com.briritix.wozhua.util.PermissionUtils;
import com.briritix.wozhua.util.SpUtil;
import com.briritix.wozhua.util.StatusBar;
import com.yanzhenjie.permission.AndPermission;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is itself the listener for view clicks, page-picker buttons, comment-row actions,
 * refresh and load-more gestures, and the reply popup's loading callbacks.
 */
public class PostImageTestActivity extends BaseActivity implements View.OnClickListener, PagePickerPopWindow.OnItemClickListener,
        CommentAdapter.CommentListener, OnRefreshListener, OnLoadmoreListener, ReplayComPopWindow.LoadingCallBack {

    private ImageView backImg;
    private RecyclerView recyclerView, contentRecycler;
    private TextView topicTv;
    private AppBarLayout appBarLayout;
    private SmartRefreshLayout smartRefreshLayout;

    private LinearLayoutManager commentLayoutManager;
    private CommentAdapter commentAdapter;
    private PostImgDetailAdapter imgDetailAdapter;
    private PostListBean.DataBean.ListBean listBean;

    private PagePickerPopWindow pagePickerPopWindow;
    private TextView pageTv;
    private ReplayComPopWindow replayComPopWindow;
    private TextView commentHintTv;
    private TextView likeTv, commentTv;
    /**
     * Becomes true only once permissions are granted and setup has run; `onResume` and `onDestroy`
     * check it because the views and the EventBus registration exist only after that.
     */
    private boolean requestPerSuccess =false;
    private String sessionId;
    private boolean isFromMsgCenter;
    /**
     * The page size is used as the request count, in the `totalPage` calculation and in mapping a
     * scroll position to a page.
     */
    private int limit = 20;//每页评论数
    /**
     * The zero-based page that is sent with each comment request; it is shown to the user as
     * `start + 1`.
     */
    private int start = 0;
    /**
     * Never below 1, even when the post has no replies.
     */
    private int totalPage = 1;
    /**
     * The first page of the contiguous run currently in the list; the scroll listener adds its
     * page offset to this value.
     */
    private int firstStart = 0;

    /**
     * The post must travel as a Parcelable extra. The flag is read back as `isFromMsgCenter`, and
     * when it is true the header starts collapsed so the comments are visible.
     */
    public static void start(Context context, PostListBean.DataBean.ListBean listBean, boolean isExpandDetail) {
        Intent intent = new Intent(context, PostImageTestActivity.class);
        intent.putExtra("listBean", listBean);
        intent.putExtra("isExpandDetail", isExpandDetail);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBar.setWindowStatusTransparent(this);
        setContentView(R.layout.activity_post_image_test);

        String[] per = new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"};
        PermissionUtils.applicationPermissions(this, new PermissionUtils.PermissionListener() {
            @Override
            public void onSuccess(Context context) {
                // The flag is set before setup so that later `onResume` calls know the views
                // exist.
                requestPerSuccess =true;
                getData();
                initView();
                setAdapter();
                setListener();
                // Registration comes last because `onReceiveMsg` touches the views, adapter and
                // popup built above.
                EventBus.getDefault().register(PostImageTestActivity.this);
            }

            @Override
            public void onFailed(Context context) {
                // If any permission was denied permanently, the app settings screen is opened; the
                // activity finishes in both cases.
                if (AndPermission.hasAlwaysDeniedPermission(context, per)) {
                    AndPermission.with(context).runtime().setting().start();
                }
                finish();
            }
        }, per);
    }

    /**
     * Needs `listBean` from `getData`, since the title, like count and reply count all come from
     * it.
     */
    private void initView(){
        backImg=findViewById(R.id.backImg);
        topicTv=findViewById(R.id.topicTv);
        topicTv.setText(listBean.getPlace_name());
        recyclerView=findViewById(R.id.commentRecycler);
        commentLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(commentLayoutManager);

        StickyItemDecoration decoration = new StickyItemDecoration();
        recyclerView.addItemDecoration(decoration);

        appBarLayout=findViewById(R.id.appBarLayout);
        contentRecycler=findViewById(R.id.contentRecycler);
        contentRecycler.setLayoutManager(new LinearLayoutManager(this));
        smartRefreshLayout=findViewById(R.id.smartRefresh);
        pageTv=findViewById(R.id.pageTv);
        pageTv.setText(getString(R.string.pageIndex,1));
        commentHintTv=findViewById(R.id.commentHintTv);
        likeTv=findViewById(R.id.likeTv);
        likeTv.setText(listBean.getStar());
        if (listBean.isMy_star()){
            setLikeTv(R.mipmap.like_like);
        }

        commentTv=findViewById(R.id.commentTv);
        commentTv.setText(String.valueOf(listBean.getReply()));

        // The page count is the reply count divided by `limit`, rounded up. For example, 45
        // replies gives 45/20 = 2 with remainder 5, so 3 pages; 40 gives 2; 0 is forced to 1.
        if (listBean!=null){
            int commentTotal=listBean.getReply();
            totalPage=commentTotal/limit;
            totalPage=commentTotal%(limit)>0 ? totalPage+1 :totalPage;
            totalPage=commentTotal==0? 1:totalPage;
        }

        // Must come after the `totalPage` calculation, because the picker is built with that
        // count.
        pagePickerPopWindow = new PagePickerPopWindow(this,totalPage);
        replayComPopWindow =new ReplayComPopWindow(this);
        // The reply popup asks for the input method and keeps the soft keyboard visible while it
        // is shown.
        replayComPopWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        replayComPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        if (isFromMsgCenter){
            appBarLayout.setExpanded(false);
        }
    }

    /**
     * If there is no stored user or the token is empty, `sessionId` stays null and every network
     * method returns without a request.
     */
    private void getData(){
        Intent intent=getIntent();
        Parcelable parcelable = intent.getParcelableExtra("listBean");
        if (parcelable != null) {
            listBean= (PostListBean.DataBean.ListBean) parcelable;
        }
        isFromMsgCenter=intent.getBooleanExtra("isExpandDetail",false);
        UserInfoBean.DataBean dataBean=SpUtil.getInstance(this).getUserInfo();
        if (dataBean!=null){
            String token=dataBean.getMy_token();
            if (!TextUtils.isEmpty(token)){
                sessionId=token;
            }
        }
    }

    private void setLikeTv(int drawableId){
        Drawable drawable = getResources().getDrawable(drawableId);
        drawable.setBounds(0, 0, 40, 40);//必须设置图片大小，否则不显示
        likeTv.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * The two rows added at the end occupy indexes 0 and 1, which is why comment rows start at
     * index 2 and why `clearComment(2)`, `addItem(2, ...)` and the empty-row check all use 2.
     * Without a post, the adapter gets only an empty row and neither list receives an adapter.
     */
    private void setAdapter(){
        commentAdapter = new CommentAdapter(this);
        if (listBean==null){
            commentAdapter.addItem(new Pair<Integer, Object>(CommentAdapter.EMPTY_TYPE, null));
            return;
        }
        imgDetailAdapter=new PostImgDetailAdapter(listBean,this);
        contentRecycler.setAdapter(imgDetailAdapter);

        recyclerView.setAdapter(commentAdapter);

        commentAdapter.addItem(new Pair<Integer, Object>(CommentAdapter.STICK_TYPE, ""));
        commentAdapter.addItem(new Pair<Integer, Object>(CommentAdapter.STICK_TYPE, null));
    }

    /**
     * Both popups reset the window background alpha to 1.0 when dismissed. This method needs
     * `commentAdapter` and `pagePickerPopWindow` to exist already.
     */
    private void setListener(){
        backImg.setOnClickListener(this);
        pageTv.setOnClickListener(this);
        commentHintTv.setOnClickListener(this);
        likeTv.setOnClickListener(this);
        commentTv.setOnClickListener(this);
        recyclerView.addOnScrollListener(onScrollListener);
        pagePickerPopWindow.setOnItemClickListener(this);
        pagePickerPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                pagePickerPopWindow.backgroundAlpha(PostImageTestActivity.this, 1.0f);
            }
        });
        replayComPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                replayComPopWindow.backgroundAlpha(PostImageTestActivity.this, 1.0f);
            }
        });
        replayComPopWindow.setLoadingCallBack(this);

        commentAdapter.setCommentListener(this);
        appBarLayout.addOnOffsetChangedListener(appBarStateChangeListener);
        smartRefreshLayout.setOnLoadmoreListener(this);
        smartRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume after setup requests page `start` again with `isLoad` true, so the result is
        // appended, and any open reply popup is closed.
        if (requestPerSuccess){
            getPostDetail(true);
            if (replayComPopWindow!=null){
                if (replayComPopWindow.isShowing()){
                    replayComPopWindow.dismiss();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.backImg:
                finish();
                break;
            case R.id.pageTv:
                selectPage();
                break;
            case R.id.commentHintTv:
                if (replayComPopWindow!=null){
                    replayComPopWindow.setInfo(listBean);
                    replayComPopWindow.show();
                    replayComPopWindow.showAtLocation(pageTv, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;
            case R.id.likeTv:
                clickLike();
                break;
            case R.id.commentTv:
                clickCommentTv();
                break;
        }
    }

    private void selectPage(){
        // The picker is told the current page before it appears.
        pagePickerPopWindow.setCurPageIndex(start);
        pagePickerPopWindow.show();
        pagePickerPopWindow.showAtLocation(pageTv, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void clickCommentTv(){
        appBarLayout.setExpanded(false);
    }

    /**
     * Updates the icon, the count and the bean at once, without waiting for the server. The
     * updated bean is then posted on EventBus as type 11. For example, a star count of "7" that
     * the user had already liked becomes an unlike request and shows 6.
     */
    private void clickLike() {
        int count = Integer.valueOf(listBean.getStar());
        if (listBean.isMy_star()) {
            postLikeDelete();
            setLikeTv(R.mipmap.like);
            count--;
            listBean.setMy_star(false);
        } else {
            postLike();
            setLikeTv(R.mipmap.like_like);
            count++;
            listBean.setMy_star(true);
        }
        likeTv.setText(String.valueOf(count));
        listBean.setStar(String.valueOf(count));
        EventBus.getDefault().post(new EventMessage(11, listBean));
    }

    /**
     * When `isLoad` is true, the page's rows are appended at the end. When it is false, they are
     * inserted one by one at index 2 from last to first, so page rows a, b, c end up as a, b, c
     * above the existing rows. The empty placeholder is added only for page 0 when just the header
     * rows are present.
     */
    private void getPostDetail(boolean isLoad) {
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        RetrofitTopicManager.getInstance().postCommentList(sessionId, Integer.valueOf(listBean.getId()), start, limit, new RetrofitCallBackSin<PostCommentBean>() {
            @Override
            public void onResponse(@Nullable PostCommentBean bean, @Nullable Throwable throwable) {
                if (bean != null && bean.getCode() == 0 && bean.getData() != null && bean.getData().size() > 0) {
                    // A placeholder at the first comment slot is removed before real rows arrive,
                    // so it never sits between comments.
                    if (commentAdapter.getData().size() >= 3 && commentAdapter.getData().get(2).first == CommentAdapter.EMPTY_TYPE) {
                        commentAdapter.removeItem(2);
                    }
                    if (isLoad) {
                        for (int i = 0; i < bean.getData().size(); i++) {
                            commentAdapter.addItem(new Pair<Integer, Object>(CommentAdapter.NORMAL_TYPE, bean.getData().get(i)));
                        }
                    } else {
                        for (int i = bean.getData().size() - 1; i >= 0; i--) {//下拉加载上一页，要插入到最前面
                            commentAdapter.addItem(2, new Pair<Integer, Object>(CommentAdapter.NORMAL_TYPE, bean.getData().get(i)));
                        }
                    }
                } else {
                    // A failed or empty response on a later page leaves the list as it is.
                    if (start == 0 && commentAdapter.getItemCount() < 3) {
                        commentAdapter.addItem(new Pair<Integer, Object>(CommentAdapter.EMPTY_TYPE, null));
                    }
                }
            }
        });
    }

    private void postLike() {
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        // The UI was already changed in `clickLike`; the response code is read but changes
        // nothing.
        RetrofitTopicManager.getInstance().postLike(sessionId, Integer.valueOf(listBean.getId()), new RetrofitCallBackSin<NormalPostBean>() {
            @Override
            public void onResponse(@Nullable NormalPostBean bean, @Nullable Throwable throwable) {
                if (bean != null) {
                    bean.getCode();
                }
            }
        });
    }

    private void postLikeDelete() {
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        RetrofitTopicManager.getInstance().postLikeDelete(sessionId, Integer.valueOf(listBean.getId()), new RetrofitCallBackSin<NormalPostBean>() {
            @Override
            public void onResponse(@Nullable NormalPostBean bean, @Nullable Throwable throwable) {
                if (bean != null) {
                    bean.getCode();
                }
            }
        });
    }

    /**
     * Keeps `start` and the page label in step with the last visible row, so refresh and load-more
     * work relative to the page being viewed.
     */
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int lastItemPosition = commentLayoutManager.findLastVisibleItemPosition();
            // Worked example: visible position 45 becomes 44, and 44/20 = 2 with remainder 4, so
            // page 3 and `start = firstStart + 2`. Position 21 becomes 20, an exact multiple, so
            // page 1 and `start = firstStart`. Position 1 becomes 0, which is forced to page 1.
            lastItemPosition -= 1;
            int page = lastItemPosition / limit;
            page = (lastItemPosition%limit==0? page : page+1);
            page = page == 0 ? 1 : page;
            start = firstStart + page - 1;
            pageTv.setText(getString(R.string.pageIndex, (start + 1)));
        }
    };

    /**
     * On any header state change while past the first page, the header snaps shut without
     * animation and pull-to-refresh is enabled, so the user can reach the previous page.
     */
    private AppBarStateChangeListener appBarStateChangeListener =new AppBarStateChangeListener() {
        @Override
        public void onStateChanged(AppBarLayout appBarLayout, State state) {
            if (start > 0) {
                appBarLayout.setExpanded(false, false);
                smartRefreshLayout.setEnabled(true);
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back first closes an open reply popup and only leaves the screen when none is showing.
        if (replayComPopWindow!=null && replayComPopWindow.isShowing()){
            replayComPopWindow.dismiss();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("tag","PostImageDetailActivity,requestCode="+requestCode+", resultCode="+resultCode+", data="+data);
        if (data == null) {
            return;
        }
        // Results that carry data go to the reply popup together with their request code.
        replayComPopWindow.onActivityResult(data,requestCode);
    }

    @Override
    public void onClickCancel() {
        pagePickerPopWindow.dismiss();
    }

    @Override
    public void onClickConfirm(int firstStart) {
        appBarLayout.setExpanded(false);
        this.firstStart = firstStart;
        start = firstStart;
        commentAdapter.clearComment(2);
        getPostDetail(true);
        pageTv.setText(getString(R.string.pageIndex, (firstStart + 1)));
        pagePickerPopWindow.dismiss();
    }

    @Override
    public void onClickFirstPage() {
        start=0;
        firstStart = 0;
        commentAdapter.clearComment(2);
        getPostDetail(true);
        pagePickerPopWindow.dismiss();
        pageTv.setText(getString(R.string.pageIndex, 1));
    }

    @Override
    public void onClickLastPage() {
        // The last page is `totalPage - 1` in zero-based form; with 3 pages, `start` becomes 2 and
        // the label shows 3.
        start=totalPage-1;
        firstStart = totalPage-1;
        commentAdapter.clearComment(2);
        getPostDetail(true);
        pagePickerPopWindow.dismiss();
        pageTv.setText(getString(R.string.pageIndex, totalPage));
    }

    @Override
    public void onClickReplay(int position, PostCommentBean.DataBean item) {
        // Replying to a comment passes both the comment and the post to the popup, whereas the
        // hint text passes only the post.
        replayComPopWindow.setInfo(item,listBean);
        replayComPopWindow.show();
        replayComPopWindow.showAtLocation(pageTv, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onClickMessage(PostCommentBean.DataBean item) {
        // The parent comment is sent as a JSON string and the post as a Parcelable.
        Intent intent = new Intent(this, ChildCommentActivity.class);
        intent.putExtra("parComment", new Gson().toJson(item));
        intent.putExtra("listBean",listBean);
        startActivity(intent);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        Log.e("tag","image onRefresh");
        //刷新时清除已加载的数据。
        if (start == 0) {
            appBarLayout.setExpanded(true);
            pageTv.setText(getString(R.string.pageIndex, start + 1));
            commentAdapter.clearComment(2);
            getPostDetail(true);
            smartRefreshLayout.finishRefresh();
        }
        //不在第一页时加载上一页
        if (start > 0) {
            start = start - 1;
            firstStart = start;
            getPostDetail(false);
            pageTv.setText(getString(R.string.pageIndex, (start + 1)));
            smartRefreshLayout.finishRefresh(1000);
        }
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        if (start<totalPage-1){
            start =start+1;
            getPostDetail(true);
            smartRefreshLayout.finishLoadmore(1000);
        }else {
            Toast.makeText(this,"没有更多评论了",Toast.LENGTH_SHORT).show();
            smartRefreshLayout.finishLoadmore();
        }

    }

    /**
     * Only events for this post are handled; the new reply count arrives as the object.
     * `totalPage` is recomputed with the same rounding as `initView`, then the list reloads from
     * page one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(EventMessage eventMessage) {
        if (eventMessage.getType() == 9 &&
                eventMessage.getMessage().equals(listBean.getId())) {//子评论发生变化
            int count = eventMessage.getObj();
            listBean.setReply(count);
            commentTv.setText(""+count);

            int commentTotal=count;
            totalPage=commentTotal/limit;
            totalPage=commentTotal%(limit)>0 ? totalPage+1 :totalPage;
            totalPage=commentTotal==0? 1:totalPage;

            // The picker gets the new page count so it can no longer offer pages beyond it.
            pagePickerPopWindow.setPageCount(totalPage);
            start = 0;
            firstStart = 0;
            commentAdapter.clearComment(2);
            getPostDetail(true);
            pagePickerPopWindow.dismiss();
            pageTv.setText(getString(R.string.pageIndex, 1));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag matches the registration done in the permission callback.
        if (requestPerSuccess){
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void startLoading(String msg) {
        showLoading(msg,false);
    }

    @Override
    public void dismiss() {
        endLoading();
    }
}
