/*
 * Plays short videos full-screen as vertical pages, one per screen, starting from the video passed
 * in and loading related videos from the server. The paging layout manager reports page selection
 * and release; playVideo stops every registered player, then prepares the newly selected page, and
 * releaseVideo stops the page left behind. While a video plays, its id is recorded once it passes
 * 60% progress. Pending ids ride along with the next list request and are trimmed when the reply
 * arrives. Pull-to-refresh restarts paging at 0, load-more and an automatic load near the end of
 * the list append, and onResume/onPause resume or pause only the page currently snapped. Nothing
 * is set up until storage permission is granted.
 */
package com.briritix.wozhua.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.briritix.wozhua.R;
import com.briritix.wozhua.adapter.IjkVideoAdapter;
import com.briritix.wozhua.adapter.OnViewPagerListener;
import com.briritix.wozhua.adapter.ViewPagerLayoutManager;
import com.briritix.wozhua.bean.PostListBean;
import com.briritix.wozhua.bean.UserInfoBean;
import com.briritix.wozhua.custom.widget.DYLoadingView;
import com.briritix.wozhua.holder.IjkSmallVideoHolder;
import com.briritix.wozhua.holder.OnSmallVideoClickListener;
import com.briritix.wozhua.request.RetrofitTopicManager;
import com.briritix.wozhua.util.PermissionUtils;
import com.briritix.wozhua.util.SpUtil;
import com.briritix.wozhua.util.StatusBar;
import com.briritix.wozhua.util.VideoPlayerUtil;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkSmallVideoActivity extends AppCompatActivity implements View.OnTouchListener, OnLoadmoreListener, OnRefreshListener, OnViewPagerListener, OnSmallVideoClickListener {
    private RecyclerView recyclerView;
    private IjkVideoAdapter videoAdapter;
    private ViewPagerLayoutManager pagerLayoutManager;
    private FrameLayout proContainer;
    private View load1, load2;
    /**
     * Holds whatever setVideoList/addVideoList last returned; autoLoadMore compares it with the
     * page being prepared.
     */
    private int videoCount = 0;
    private ImageView backImg;
    private boolean isResume = false;//是否是onResume 状态
    private DYLoadingView topDyView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Token from the stored user info; it stays null when there is no user or the token is empty,
     * and then getVideoList sends nothing.
     */
    private String sessionId;
    private boolean isMySend = false;
    /**
     * Page index sent with each list request; it moves on after every reply and is set back to 0
     * by onRefresh.
     */
    private int start = 0;
    /**
     * Comma-joined ids of videos watched past 60% that the server has not been sent yet, seeded
     * from the "ids" extra.
     */
    private String watchIds;
    /**
     * Every id recorded on this screen, so a looping video that passes 60% again is not added
     * twice.
     */
    private List<String> totalIdList;
    /**
     * The first video; its id is the key for every related-list request, and getVideoList does
     * nothing while it is null.
     */
    private PostListBean.DataBean.ListBean videoBean;
    private List<PostListBean.DataBean.ListBean> videoList;

    //videoBean 第一条展示的视频信息
    //watchIds   已观看的视频ID
    //isMySend   是否是我发送的
    public static void start(Context context, PostListBean.DataBean.ListBean videoBean, String watchIds, boolean isMySend) {
        Intent intent = new Intent(context, IjkSmallVideoActivity.class);
        intent.putExtra("videoBean", videoBean);
        intent.putExtra("ids", watchIds);
        intent.putExtra("isMySend", isMySend);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置禁止屏幕锁屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //设置透明状态栏和导航栏
        StatusBar.setFitSystem(this, "#000000");
        //设置布局
        setContentView(R.layout.activity_ijk_small_video);
        //加载so库
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        // getData must run before initView, because the adapter is built with sessionId and the
        // first video; the first list load goes through the non-refresh path and ends with
        // finishLoadmore.
        PermissionUtils.applicationPermissions(this, new PermissionUtils.PermissionListener() {
            @Override
            public void onSuccess(Context context) {
                getData();
                initView();
                setListener();
                getVideoList(false);
            }

            @Override
            public void onFailed(Context context) {
                // The settings page opens only when storage is permanently denied; in every
                // failure case the toast is shown and the activity closes.
                if (AndPermission.hasAlwaysDeniedPermission(context, Permission.WRITE_EXTERNAL_STORAGE, Permission.READ_EXTERNAL_STORAGE)) {
                    AndPermission.with(context).runtime().setting().start();//打开权限设置页面
                }
                Toast.makeText(context, "文件读取权限被禁用，请前往权限管理设置文件读取权限", Toast.LENGTH_SHORT).show();
                IjkSmallVideoActivity.this.finish();

            }
        }, Permission.Group.STORAGE);


    }

    private void getData() {
        watchIds = "";
        totalIdList = new ArrayList<>();
        videoList = new ArrayList<>();
        Intent intent = getIntent();
        if (intent != null) {
            videoBean = intent.getParcelableExtra("videoBean");
            if (videoBean != null) {
                videoList.add(videoBean);
            }
            String ids = intent.getStringExtra("ids");
            if (ids != null) {
                watchIds = ids;
            }

            isMySend = intent.getBooleanExtra("isMySend", false);


        }
        //获取session
        UserInfoBean.DataBean userInfo = SpUtil.getInstance(this).getUserInfo();
        if (userInfo != null) {
            String token = userInfo.getMy_token();
            if (!TextUtils.isEmpty(token)) {
                sessionId = token;
            }
        }
    }

    private void initView() {
        proContainer = findViewById(R.id.proContainer);
        load1 = findViewById(R.id.load1);
        load2 = findViewById(R.id.load2);
        topDyView = findViewById(R.id.topDyView);
        backImg = findViewById(R.id.backImg);
        // backImg is moved down by the status bar height; a height of zero or less leaves it where
        // the layout placed it.
        int statusBarHeight = StatusBar.getStatusBarHeight(this);
        if (statusBarHeight > 0) {
            backImg.setY(statusBarHeight);
        }
        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.smartRefresh);
        refreshLayout.setOnLoadmoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        recyclerView.setOnTouchListener(this);
        pagerLayoutManager = new ViewPagerLayoutManager(this, OrientationHelper.VERTICAL);
        pagerLayoutManager.setOnViewPagerListener(this);
        videoAdapter = new IjkVideoAdapter(this, sessionId);
        // The first video is added before the adapter is attached, so page 0 exists when
        // onInitComplete asks to play it.
        videoAdapter.addVideoBean(videoBean);
        recyclerView.setLayoutManager(pagerLayoutManager);
        recyclerView.setAdapter(videoAdapter);
        videoAdapter.setOnSmallVideoClickListener(this);
    }


    private void setListener() {
        backImg.setOnClickListener((v -> {
            finish();
        }));
    }

    private void startAnimation(DYLoadingView dyLoadingView) {
        dyLoadingView.setVisibility(View.VISIBLE);
        dyLoadingView.start();
    }

    private void stopAnimation(DYLoadingView dyLoadingView) {
        // Stopping acts only on a visible view, so calling it on a hidden one does nothing.
        if (dyLoadingView.getVisibility() == View.VISIBLE) {
            dyLoadingView.stop();
            dyLoadingView.setVisibility(View.GONE);
        }
    }


    private void startVideoLoadAni() {
        // Either dot still animating means the loop is already running, so a second playVideo does
        // not restart it.
        if (load2.getAnimation() != null || load1.getAnimation() != null) {
            return;
        }
        proContainer.setVisibility(View.VISIBLE);
        float px = load2.getX();
        float py = load1.getY();
        AnimationSet set1 = new AnimationSet(false);
        // load1 scales horizontally from 0.3 to full width around load2's x and load1's y,
        // repeating every 500 ms while its alpha fades from 1 to 0.4.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.3f, 1, 1, 1, px, py);
        scaleAnimation.setDuration(500);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.4f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        set1.addAnimation(scaleAnimation);
        set1.addAnimation(alphaAnimation);
        load1.startAnimation(set1);


        // load2 runs the same 500 ms scale and fade, but scales around its own origin and its set
        // shares one interpolator.
        AnimationSet set2 = new AnimationSet(true);
        ScaleAnimation scaleAnimation1 = new ScaleAnimation(0.3f, 1, 1, 1);
        scaleAnimation1.setDuration(500);
        scaleAnimation1.setRepeatCount(Animation.INFINITE);
        AlphaAnimation alphaAnimation1 = new AlphaAnimation(1.0f, 0.4f);
        alphaAnimation1.setDuration(500);
        alphaAnimation1.setRepeatCount(Animation.INFINITE);
        set2.addAnimation(scaleAnimation1);
        set2.addAnimation(alphaAnimation1);
        load2.startAnimation(set2);

    }

    private void stopVideoLoadAni() {
        // Returns early when the container is already hidden, which happens once the first frame
        // has cleared it.
        if (proContainer.getVisibility() == View.GONE) {
            return;
        }
        if (load1.getVisibility() == View.VISIBLE) {
            if (load1.getAnimation() != null) {
                load1.clearAnimation();
            }
        }
        if (load2.getVisibility() == View.VISIBLE) {
            if (load2.getAnimation() != null) {
                load2.clearAnimation();
            }
        }
        proContainer.setVisibility(View.GONE);
    }


    private void getVideoList(boolean isRefresh) {
        getVideoList(isRefresh, false);
    }

    //自动加载更多
    private void autoLoadMore(int currentPosition) {
        // Triggers only on exact equality: with videoCount 20, preparing position 17 starts an
        // automatic load, while jumping from 16 to 18 does not.
        if ((videoCount - currentPosition) == 3) {
            getVideoList(false, true);
        }
    }


    private void getVideoList(final boolean isRefresh, final boolean isAutoLoad) {
        if (videoBean == null) {
            return;
        }
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        // Drops one trailing comma, e.g. "12,34," becomes "12,34", before the ids are sent.
        if (watchIds != null && watchIds.endsWith(",")) {
            watchIds = watchIds.substring(0, watchIds.length() - 1);
        }
        // Snapshot of what is sent, used below to cut exactly that prefix from watchIds.
        String sentIds = watchIds;
        RetrofitTopicManager
                .getInstance()
                .getRelatedVideoList(videoBean.getId(), sessionId, 20, start, watchIds, (postListBean, exception) -> {
                    // start moves on after every reply, including empty or failed ones; a refresh
                    // set it back to 0 before asking.
                    start++;
                    if (isFinishing()) {
                        return;
                    }
                    // Ids already sent are cleared, and ids added while waiting stay; totalIdList keeps
                    // them from being added again.
                    watchIds = watchIds.substring(sentIds.length());
                    // A null reply, a non-zero code, a missing data part or an empty list all show
                    // the "no more videos" toast instead of changing the adapter.
                    if (postListBean != null && postListBean.getCode() == 0 && postListBean.getData() != null && postListBean.getData().getList() != null && postListBean.getData().getList().size() > 0) {
                        List<PostListBean.DataBean.ListBean> datas = postListBean.getData().getList();
                        if (isRefresh) {
                            videoCount = videoAdapter.setVideoList(datas);
                        } else {
                            videoCount = videoAdapter.addVideoList(datas);
                        }
                    } else {
                        Toast.makeText(this, "没有更多视频了", Toast.LENGTH_SHORT).show();
                    }
                    // Automatic loads were not started by a refresh or load-more gesture, so there
                    // is no indicator to finish.
                    if (isAutoLoad) {
                        return;
                    }
                    if (isRefresh) {
                        refreshLayout.finishRefresh();
                        stopAnimation(topDyView);
                    } else {
                        refreshLayout.finishLoadmore();
                    }

                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
        // Resumes the currently snapped page; before permission is granted, getVideoHolder finds
        // no layout manager and nothing happens.
        restartVideo();

    }

    @Override
    protected void onPause() {
        super.onPause();
        isResume = false;
        pauseVideo();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (view.getId()) {
            case R.id.recyclerView:
                switch (motionEvent.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                        //拖动中且第一条位于顶部时停止滚动
                        if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
                            // On release during a drag, with the first page snapped, its child at
                            // y 0 and room to scroll down, scrolling is stopped; returning false
                            // still lets the RecyclerView handle the event.
                            if (pagerLayoutManager.findSnapPosition() == 0) {
                                View childView = recyclerView.getChildAt(0);
                                if (childView.getY() == 0f && recyclerView.canScrollVertically(1)) {
                                    recyclerView.stopScroll();
                                }
                            }
                        }
                        break;
                }
                break;
        }

        return false;
    }


    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        startAnimation(topDyView);//显示刷新动画
        // The page index is reset before the request so the refresh asks for the first page and
        // replaces the list.
        start = 0;
        getVideoList(true);
    }

    @Override
    public void onLoadmore(@NonNull RefreshLayout refreshLayout) {
        getVideoList(false);
    }

    @Override
    public void onRecyclerPageScroll() {
    }

    @Override
    public void onInitComplete() {
        //第一条播放视频
        playVideo(0);
    }

    @Override
    public void onPageSelected(int position, boolean isBottom) {
        playVideo(position);
    }

    @Override
    public void onPageRelease(boolean isNext, int position) {
        // Called for the page being left, so its player is stopped before the next one starts.
        releaseVideo(position);
    }


    @Override
    public void onClickDesc(View v, int id, PostListBean.DataBean.ListBean listBean) {
        PostVideoDetailTestActivity.start(this, listBean, true, true);
    }

    @Override
    public void onClickNickName(PostListBean.DataBean.ListBean listBean, int id) {

    }

    @Override
    public void onLongPress(PostListBean.DataBean.ListBean listBean, int id) {
    }

    @Override
    public void onClick(PostListBean.DataBean.ListBean listBean, int id) {

    }

    @Override
    public void onClickComment(PostListBean.DataBean.ListBean listBean, int id) {
        PostVideoDetailTestActivity.start(this, listBean, true, true);
    }

    /**
     * 播放视频
     */
    private void playVideo(final int position) {
        //释放所有视频，只播放当前的视频
        VideoPlayerUtil.releaseMatchAllVideo();
        // The loading dots show until the first frame of the new video renders.
        startVideoLoadAni();
        final IjkSmallVideoHolder videoHolder = (IjkSmallVideoHolder) recyclerView.findViewHolderForLayoutPosition(position);
        PostListBean.DataBean.ListBean item = videoAdapter.getDataByPosition(position);
        final String videoUrl = item.getVideo_url();
        // While paused, the page is not prepared; onResume later only calls start on whichever
        // holder is snapped.
        if (!isResume) {
            return;
        }
        preparePlayVideo(position, item.getId(), videoHolder, videoUrl);
    }

    private void preparePlayVideo(final int position, final String videoId/*视频ID*/, final IjkSmallVideoHolder videoHolder, String url) {
        // The holder is null when the page is not laid out yet, and a page already playing is not
        // prepared a second time.
        if (videoHolder == null) {
            return;
        }
        if (videoHolder.videoView.isPlaying()) {
            return;
        }
        videoHolder.playImg.setVisibility(View.GONE);
        //设置视频URL
        videoHolder.videoView.setVideoPath(url);
        //将视频View添加到视频控制器里
        VideoPlayerUtil.addMatchVideoView(videoHolder.videoView);
        // Once the first frame renders, the cover is hidden and the loading dots stop.
        videoHolder.videoView.getMediaPlayer().setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    //渲染 第一帧被加载才执行
                    videoHolder.sdCover.setVisibility(View.INVISIBLE);//显示视频
                    stopVideoLoadAni();
                }
                return false;
            }
        });
        //监听播放进度更新事件
        videoHolder.videoView.setOnVideoProgressUpdateListener((percent, duration) -> {
            //目前UI展示的是100份额度
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                videoHolder.hozProgress.setProgress((int) (percent * 100), true);
            } else {
                videoHolder.hozProgress.setProgress((int) (percent * 100));
            }

            // Example: percent 0.61 sets the bar to 61 and records videoId once, appending "id,"
            // to watchIds for the next request.
            if (percent > 0.6) {
                if (totalIdList.contains(videoId)) {
                    return;
                }
                totalIdList.add(videoId);
                watchIds += videoId + ",";

            }

        });
        videoHolder.videoView.setLooping(true);
        //开始播放视频
        videoHolder.videoView.prepareAsync();
        // Checked each time a page is prepared, so reaching three pages before videoCount fetches
        // more ahead of the end.
        autoLoadMore(position);
    }

    private void releaseVideo(final int position) {
        final IjkSmallVideoHolder videoHolder = (IjkSmallVideoHolder) recyclerView.findViewHolderForLayoutPosition(position);
        if (videoHolder == null) {
            return;
        }
        videoHolder.playImg.setVisibility(View.GONE);
        // The cover is shown again so the page looks like a still until its next first frame
        // renders.
        videoHolder.videoView.stopPlayback();
        videoHolder.sdCover.setVisibility(View.VISIBLE);
        VideoPlayerUtil.releaseMatchVideoView(videoHolder.videoView);
    }

    private void pauseVideo() {
        IjkSmallVideoHolder videoHolder = getVideoHolder();
        if (videoHolder != null) {
            videoHolder.videoView.pause();
            videoHolder.playImg.setVisibility(View.VISIBLE);
            VideoPlayerUtil.pauseAllVideo();
        }
    }

    private IjkSmallVideoHolder getVideoHolder() {
        if (pagerLayoutManager == null) {
            return null;
        }
        // Uses the snapped position; a negative result means there is no current page and null is
        // returned.
        int position = pagerLayoutManager.findSnapPosition();
        if (position >= 0) {
            return (IjkSmallVideoHolder) recyclerView.findViewHolderForLayoutPosition(position);
        }
        return null;
    }

    private void restartVideo() {
        IjkSmallVideoHolder videoHolder = getVideoHolder();
        if (videoHolder != null) {
            videoHolder.videoView.start();
            videoHolder.playImg.setVisibility(View.GONE);
        }
    }


}
