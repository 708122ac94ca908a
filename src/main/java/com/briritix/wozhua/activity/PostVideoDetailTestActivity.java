/*
 * Shows one video post: a player inside a collapsing app bar, the post's author and text, and a
 * paged comment list below it. Nothing is set up until the runtime permissions are granted. The
 * grant callback reads the intent extras and session token, builds the views, wires the listeners
 * and registers for EventBus messages, and each later resume requests comment page `start`. Paging
 * state is shared through `start`, `firstStart` and `totalPage`: load-more appends the next page,
 * pull-to-refresh prepends the previous one, and the page picker or a reply-count event clears the
 * list and reloads. Touching the header enlarges the player with an animation, and collapsing the
 * app bar afterwards shrinks it back.
 */
package com.briritix.wozhua.activity;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.netease.nim.uikit.custom.bean.EventMessage;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.briritix.wozhua.R;
import com.briritix.wozhua.adapter.CommentAdapter;
import com.briritix.wozhua.bean.NormalPostBean;
import com.briritix.wozhua.bean.PostCommentBean;
import com.briritix.wozhua.bean.PostListBean;
import com.briritix.wozhua.bean.UserInfoBean;
import com.briritix.wozhua.custom.AppBarStateChangeListener;
import com.briritix.wozhua.custom.dialog.PagePickerPopWindow;
import com.briritix.wozhua.custom.dialog.ReplayComPopWindow;
import com.briritix.wozhua.custom.widget.MGsyVideoView;
import com.briritix.wozhua.request.RetrofitCallBackSin;
import com.briritix.wozhua.request.RetrofitFileManager;
import com.briritix.wozhua.request.RetrofitTopicManager;
import com.briritix.wozhua.stick.StickyItemDecoration;
import com.briritix.wozhua.util.MBitmapUtil;
import com.briritix.wozhua.util.PermissionUtils;
import com.netease.nim.uikit.custom.util.RandomUtil;
import com.briritix.wozhua.util.SpUtil;
import com.briritix.wozhua.util.StatusBar;
import com.briritix.wozhua.util.TimeUtil;
import com.yanzhenjie.permission.AndPermission;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is its own listener for clicks, pull-to-refresh, load-more, the page picker,
 * comment rows, the reply popup's loading dialog and touches on the header.
 */
public class PostVideoDetailTestActivity extends BaseActivity implements View.OnClickListener, OnLoadmoreListener, OnRefreshListener, PagePickerPopWindow.OnItemClickListener, CommentAdapter.CommentListener, ReplayComPopWindow.LoadingCallBack, View.OnTouchListener {

    private CircleImageView iconImg;
    private TextView nickTv, topicTv, timeTv, viewTv, titleTv, timeTv2, viewVideoTv, expandTv, contentTv, pageTv, commentHintTv, likeTv, commentTv;
    private RelativeLayout headerContainer, jzvdContainer;
    private ImageView backImg, moreImg;

    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView commentRecycler;
    private LinearLayoutManager linearLayoutManager;

    /**
     * The post being shown, taken from the intent; like and reply counts are changed on this
     * object in place so they can be broadcast to other screens.
     */
    private PostListBean.DataBean.ListBean listBean;
    /**
     * Token from the stored user info; it stays null when there is none, and every network call
     * returns early in that case.
     */
    private String sessionId;
    /**
     * Page size used both for requests and for mapping scroll positions to page numbers.
     */
    private int limit = 20;
    /**
     * Zero-based page index: the page last requested while paging, or the page the user is reading
     * while scrolling.
     */
    private int start = 0;
    /**
     * Ceiling of the reply count divided by `limit`, but never less than 1.
     */
    private int totalPage = 1;
    private int firstStart = 0;//之前第一条评论拉取偏移量
    private CommentAdapter commentAdapter;
    private PagePickerPopWindow pagePickerPopWindow;
    private boolean isExpandDetail;
    private ReplayComPopWindow replayComPopWindow;
    private boolean isAutoPlay = false;
    /**
     * Set only in the grant callback; the lifecycle methods check it because the views and popups
     * are null until then.
     */
    private boolean requestPerSuccess = false;
    /**
     * Time of the last player resize, used to ignore resize requests that come less than 1 s
     * later.
     */
    private long scaleTime = 0;
    private AppBarLayout appBarLayout;
    private float downRawY = 0;
    private MGsyVideoView gsyVideoPlayer;
    /**
     * The player's laid-out height, measured once after the first layout; while it is 0, resizing
     * is skipped.
     */
    private int gsyHeight = 0;
    /**
     * App bar offset that last triggered a shrink; a later shrink needs a larger collapse distance
     * than this.
     */
    private int lastOffSet = 0;
    private boolean currentStatIsBig = false;
    private String videoUrl;
    /**
     * False while a resize and its follow-up header expansion are running, so offset changes
     * during that time cannot shrink the player.
     */
    private boolean finishChangeBig = false;
    private Bitmap bitmap;

    /**
     * Same as the four-argument overload with auto-play turned off.
     */
    public static void start(Context context, PostListBean.DataBean.ListBean listBean, boolean isExpandDetail) {
        start(context, listBean, isExpandDetail, false);
    }

    /**
     * The post travels as a Parcelable extra and is read back in getData under the same keys.
     */
    public static void start(Context context, PostListBean.DataBean.ListBean listBean, boolean isExpandDetail, boolean isAutoPlay) {
        Intent intent = new Intent(context, PostVideoDetailTestActivity.class);
        intent.putExtra("listBean", listBean);
        intent.putExtra("isExpandDetail", isExpandDetail);
        intent.putExtra("isAutoPlay", isAutoPlay);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only the status bar and layout are set up here; the rest waits for the permission
        // result.
        super.onCreate(savedInstanceState);
        StatusBar.setWindowStatusTransparent(this);
        setContentView(R.layout.activity_post_video_detail_test);
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionUtils.applicationPermissions(this, new PermissionUtils.PermissionListener() {
            @Override
            public void onSuccess(Context context) {
                // The flag is set first, and getData runs before initView because initView reads
                // `listBean`; initView runs before setListener because setListener uses the views
                // it finds.
                requestPerSuccess = true;
                getData();
                initView();
                setListener();
                EventBus.getDefault().register(PostVideoDetailTestActivity.this);
            }

            @Override
            public void onFailed(Context context) {
                // If any permission is permanently denied, the app's system settings screen is
                // opened; the activity closes after any denial.
                if (AndPermission.hasAlwaysDeniedPermission(context, permissions)) {
                    AndPermission.with(context).runtime().setting().start();
                }
                finish();
            }
        }, permissions);
    }

    private void getData() {
        // When the extra is missing, `listBean` stays null.
        Parcelable listBean = getIntent().getParcelableExtra("listBean");
        if (listBean != null) {
            this.listBean = (PostListBean.DataBean.ListBean) listBean;
        }
        isExpandDetail = getIntent().getBooleanExtra("isExpandDetail", false);
        isAutoPlay = getIntent().getBooleanExtra("isAutoPlay", false);
        UserInfoBean.DataBean userInfo = SpUtil.getInstance(this).getUserInfo();
        if (userInfo != null) {
            // The token is kept only when it is non-empty, so `sessionId` is either null or a
            // usable value.
            String sessionId  = userInfo.getMy_token();
            if (!TextUtils.isEmpty(sessionId)) {
                this.sessionId = sessionId;
            }
        }
    }

    private void initView() {
        gsyVideoPlayer = findViewById(R.id.gsyVideoPlayer);
        // The height is read in a posted runnable because it is still 0 before the first layout
        // pass.
        gsyVideoPlayer.post(() -> {
            gsyHeight = gsyVideoPlayer.getHeight();
        });
        loadVideo();
        loadBackground();
        moreImg = findViewById(R.id.moreImg);
        headerContainer = findViewById(R.id.headerContainer);
        jzvdContainer = findViewById(R.id.jzvdContainer);
        backImg = findViewById(R.id.backImg);
        topicTv = findViewById(R.id.topicTv);
        topicTv.setText(listBean.getPlace_name());
        smartRefreshLayout = findViewById(R.id.smartRefresh);
        commentRecycler = findViewById(R.id.commentRecycler);
        linearLayoutManager = new LinearLayoutManager(this);
        commentRecycler.setLayoutManager(linearLayoutManager);
        StickyItemDecoration decoration = new StickyItemDecoration();
        commentRecycler.addItemDecoration(decoration);
        commentAdapter = new CommentAdapter(this);
        commentRecycler.setAdapter(commentAdapter);
        // Two sticky header rows take adapter positions 0 and 1, so comments always start at index
        // 2; the inserts, the `removeItem(2)` call and `clearComment(2)` all rely on this.
        commentAdapter.addItem(new Pair<>(CommentAdapter.STICK_TYPE, ""));
        commentAdapter.addItem(new Pair<>(CommentAdapter.STICK_TYPE, null));
        iconImg = findViewById(R.id.iconImg);
        nickTv = findViewById(R.id.nickTv);
        timeTv = findViewById(R.id.timeTv);
        viewTv = findViewById(R.id.viewTv);
        titleTv = findViewById(R.id.titleTv);
        viewVideoTv = findViewById(R.id.viewVideoTv);
        timeTv2 = findViewById(R.id.time2Tv);
        expandTv = findViewById(R.id.expandTv);
        contentTv = findViewById(R.id.contentTv);
        setData(listBean);
        pageTv = findViewById(R.id.pageTv);
        pageTv.setText(getString(R.string.pageIndex, 1));
        commentHintTv = findViewById(R.id.commentHintTv);
        likeTv = findViewById(R.id.likeTv);
        likeTv.setText(listBean.getStar());
        if (listBean.isMy_star()) {
            setDrawable(likeTv, R.mipmap.like_like, 40);
        }
        commentTv = findViewById(R.id.commentTv);
        commentTv.setText(String.valueOf(listBean.getReply()));

        // Example: 45 replies give 45 / 20 = 2 full pages with remainder 5, so 3 pages; 40 replies
        // give exactly 2; 0 replies would give 0 and are forced to 1.
        if (listBean != null) {
            int reply = listBean.getReply();
            int fullPages = reply / limit;
            totalPage = reply % limit > 0 ? fullPages + 1 : fullPages;
            if (reply == 0) {
                totalPage = 1;
            }
        }
        pagePickerPopWindow = new PagePickerPopWindow(this, totalPage);
        replayComPopWindow = new ReplayComPopWindow(this);
        replayComPopWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        replayComPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        appBarLayout = findViewById(R.id.appBarLayout);
        // Opening with the detail expanded collapses the app bar so the comment list is in view.
        if (isExpandDetail) {
            appBarLayout.setExpanded(false);
        }
    }

    private void loadBackground() {
        // No blurred background is made when the thumbnail is empty or equals the fixed bucket
        // base URL, which is treated as having no thumbnail.
        if (listBean != null
                && !TextUtils.isEmpty(listBean.getThumb_url())
                && !listBean.getThumb_url().equals("http://video-bucket.example/")) {
            String url = listBean.getThumb_url();
            if (url.startsWith("http")) {
                // Downloading and blurring (radius 15) run on a worker thread; only setting the
                // player background goes back to the UI thread.
                new Thread(()->{
                    Bitmap bitmap = MBitmapUtil.rsBlur(this, MBitmapUtil.returnBitMap(url), 15);
                    runOnUiThread(()-> {
                        gsyVideoPlayer.setBackground(bitmap);
                    });
                }).start();
            }
        }
    }

    private void loadVideo() {
        videoUrl = listBean.getVideo_url();
        gsyVideoPlayer.setUp(videoUrl, true, null, "");
        ImageView imageView = new ImageView(this);
        final String url = listBean.getThumb_url();
        // With no usable thumbnail, Glide loads the video URL itself into the cover image.
        if (TextUtils.isEmpty(url) || url.equals("http://video-bucket.example/")) {
            Glide.with(this).load(videoUrl).into(imageView);
        } else {
            Glide.with(this).load(url).into(imageView);
        }
        gsyVideoPlayer.setThumbImageView(imageView);
    }

    private void setData(PostListBean.DataBean.ListBean listBean) {
        String avatar = listBean.getAvatar();
        // Avatars whose names start with "tx_" map to bundled images through RandomUtil; anything
        // else is loaded as a URL, and tx_2 is shown if either load fails.
        if (avatar.startsWith("tx_")) {
            int mipmapRes = RandomUtil.getAvatarIdByName(avatar);
            Glide.with(this).load(mipmapRes).error(R.mipmap.tx_2).into(iconImg);
        } else {
            Glide.with(this).load(avatar).error(R.mipmap.tx_2).into(iconImg);
        }
        nickTv.setText(listBean.getNickname());
        timeTv.setText(TimeUtil.getDataString(this, listBean.getCreated()));
        viewTv.setText(getString(R.string.view) + " " + listBean.getRead());
        titleTv.setText(listBean.getTitle());
        timeTv2.setText(TimeUtil.getDataString(this, listBean.getCreated()));
        viewVideoTv.setText(listBean.getRead());
        contentTv.setText(listBean.getContent());
        // Each tap on the expand label shows or hides the post content and swaps the label text to
        // match.
        expandTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentTv.getVisibility() == View.VISIBLE) {
                    contentTv.setVisibility(View.GONE);
                    expandTv.setText(R.string.detail);
                } else {
                    contentTv.setVisibility(View.VISIBLE);
                    expandTv.setText(R.string.packUp);
                }
            }
        });
    }

    private void setListener() {
        gsyVideoPlayer.getBackButton().setVisibility(View.GONE);

        //全屏按钮改为打开独立的播放页
        gsyVideoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full-screen button opens a separate player screen, passing the video URL and
                // title.
                Intent intent = new Intent(PostVideoDetailTestActivity.this, PlayVideoActivity.class);
                intent.putExtra("url", listBean.getVideo_url());
                intent.putExtra("title", listBean.getTitle());
                startActivity(intent);
            }
        });

        // Auto-play starts only when the caller asked for it at launch.
        if (isAutoPlay) {
            gsyVideoPlayer.startPlayLogic();
        }
        backImg.setOnClickListener(this);
        pageTv.setOnClickListener(this);
        commentHintTv.setOnClickListener(this);
        likeTv.setOnClickListener(this);
        commentTv.setOnClickListener(this);
        moreImg.setOnClickListener(this);
        smartRefreshLayout.setOnLoadmoreListener(this);
        smartRefreshLayout.setOnRefreshListener(this);
        pagePickerPopWindow.setOnItemClickListener(this);
        // Closing a popup resets the window background alpha to 1.
        pagePickerPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                pagePickerPopWindow.backgroundAlpha(PostVideoDetailTestActivity.this, 1f);
            }
        });
        commentAdapter.setCommentListener(this);
        replayComPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                replayComPopWindow.backgroundAlpha(PostVideoDetailTestActivity.this, 1f);
            }
        });

        replayComPopWindow.setLoadingCallBack(this);
        commentRecycler.addOnScrollListener(onScrollListener);
        appBarLayout.addOnOffsetChangedListener(appBarStateChangeListener);
        // The header touch listener is what enlarges the player; see onTouch.
        headerContainer.setOnTouchListener(this);
    }

    private void setDrawable(TextView textView, int rid, int wh) {
        // setCompoundDrawables needs explicit bounds, so the drawable is given a wh-by-wh square
        // and placed on the left.
        Drawable drawable = getResources().getDrawable(rid);
        drawable.setBounds(0, 0, wh, wh);
        textView.setCompoundDrawables(drawable, null, null, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (requestPerSuccess) {
            GSYVideoManager.onResume();
            // Each resume requests comment page `start` and appends it to the list.
            getPostDetail(true);
            // A reply popup left open when the screen was paused is closed on return.
            if (replayComPopWindow != null && replayComPopWindow.isShowing()) {
                replayComPopWindow.dismiss();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (requestPerSuccess) {
            GSYVideoManager.onPause();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backImg:
                finish();
                break;
            case R.id.pageTv:
                selectPage();
                break;
            case R.id.likeTv:
                clickLike();
                break;
            case R.id.commentHintTv:
                replayComPopWindow.setInfo(listBean);
                replayComPopWindow.show();
                replayComPopWindow.showAtLocation(pageTv, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.commentTv:
                clickCommentTv();
                break;
            case R.id.moreImg:
                downloadVideo();
                break;
        }
    }


    private void downloadVideo() {
        showLoading(" Downloading... ", false);
        // Files are saved under a WoZhua/Video folder in external storage, named by the current
        // epoch seconds with an .mp4 extension.
        String folderPath = Environment.getExternalStorageDirectory() + File.separator + "WoZhua" + File.separator + "Video";
        File folderFile = new File(folderPath);
        if (!folderFile.exists()) {
            folderFile.mkdirs();
        }
        long time = System.currentTimeMillis() / 1000;
        final String finalSavePath = folderPath + File.separator + time + ".mp4";
        RetrofitFileManager.getInstance().downloadVideo(videoUrl, finalSavePath, new RetrofitFileManager.DownloadListener() {
            @Override
            public void onResponse(boolean isSucc) {
                // The result is handled on the UI thread; the loading dialog is closed whether the
                // download worked or not.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        endLoading();
                        if (isSucc) {
                            Toast.makeText(PostVideoDetailTestActivity.this, getString(R.string.save_to_device) + finalSavePath, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(PostVideoDetailTestActivity.this, R.string.saveFai, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
        });
    }

    private void selectPage() {
        // The picker is opened with the current zero-based page selected.
        pagePickerPopWindow.setCurPageIndex(start);
        pagePickerPopWindow.show();
        pagePickerPopWindow.showAtLocation(pageTv, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    //收起头部，显示评论列表
    private void clickCommentTv() {
        appBarLayout.setExpanded(false);
    }

    private void clickLike() {
        // The star count is stored as a String and parsed here. Example: "5" with no like from
        // this user becomes 6 and the filled icon; tapping again goes back to 5.
        int count = Integer.valueOf(listBean.getStar());
        if (listBean.isMy_star()) {
            postLikeDelete();
            setDrawable(likeTv, R.mipmap.like, 40);
            count--;
            listBean.setMy_star(false);
        } else {
            postLike();
            setDrawable(likeTv, R.mipmap.like_like, 40);
            count++;
            listBean.setMy_star(true);
        }
        // The screen is updated before the request answers, and event type 11 carries the changed
        // post so other screens can update it too.
        likeTv.setText(String.valueOf(count));
        listBean.setStar(String.valueOf(count));
        EventBus.getDefault().post(new EventMessage(11, listBean));
    }

    private void postLike() {
        // Without a session token no request is sent, though clickLike has already changed the UI.
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        RetrofitTopicManager.getInstance().postLike(sessionId, Integer.valueOf(listBean.getId()), new RetrofitCallBackSin<NormalPostBean>() {
            @Override
            public void onResponse(NormalPostBean bean, Throwable t) {
                if (bean != null) {
                    bean.getCode();
                }
            }
        });
    }

    private void postLikeDelete() {
        // Same early return as postLike, for removing the like.
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        RetrofitTopicManager.getInstance().postLikeDelete(sessionId, Integer.valueOf(listBean.getId()), new RetrofitCallBackSin<NormalPostBean>() {
            @Override
            public void onResponse(NormalPostBean bean, Throwable t) {
                if (bean != null) {
                    bean.getCode();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first leaves window full-screen playback, then closes an open reply popup, and only
        // then leaves the screen.
        if (GSYVideoManager.backFromWindowFull(this)) {
            return;
        }

        if (replayComPopWindow.isShowing()) {
            replayComPopWindow.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data are ignored; the others go to the reply popup, which handles the
        // request code itself.
        if (data == null) {
            return;
        }
        replayComPopWindow.onActivityResult(data, requestCode);
    }

    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Subtracting 1 lines positions up with comment counts because of the two sticky rows.
            // Example with `firstStart` 0: last visible position 21 (the 20th comment) gives 20,
            // exactly one page, so page 1 is shown; position 22 gives 21, so page 2. Positions 0
            // and 1 give page 0, which is raised to 1.
            int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition() - 1;
            int page = lastVisibleItemPosition / limit;
            if (lastVisibleItemPosition % limit != 0) {
                page++;
            }
            if (page == 0) {
                page = 1;
            }
            // Pages are counted from `firstStart`, because the list begins at the first page
            // loaded after a jump.
            start = firstStart + page - 1;
            pageTv.setText(getString(R.string.pageIndex, start + 1));
        }
    };

    private void getPostDetail(boolean next) {
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        RetrofitTopicManager.getInstance().postCommentList(sessionId, Integer.valueOf(listBean.getId()), start, limit, new RetrofitCallBackSin<PostCommentBean>() {
            @Override
            public void onResponse(PostCommentBean bean, Throwable t) {
                if (bean != null) {
                    int code = bean.getCode();
                    if (code == 0) {
                        if (bean.getData() != null && bean.getData().size() > 0) {
                            // An empty-list placeholder at index 2 is removed before real comments
                            // are added.
                            if (commentAdapter.getData().size() >= 3 && commentAdapter.getData().get(2).first == CommentAdapter.EMPTY_TYPE) {
                                commentAdapter.removeItem(2);
                            }
                            // Going forward, the page is added at the end; going back, its
                            // comments are inserted at index 2 from last to first, so they keep
                            // their order above the comments already there.
                            if (next) {
                                for (int i = 0; i < bean.getData().size(); i++) {
                                    commentAdapter.addItem(new Pair<>(CommentAdapter.NORMAL_TYPE, bean.getData().get(i)));
                                }
                            } else {
                                for (int i = bean.getData().size() - 1; i >= 0; i--) {
                                    commentAdapter.addItem(2, new Pair<>(CommentAdapter.NORMAL_TYPE, bean.getData().get(i)));
                                }
                            }
                        } else {
                            // The placeholder is added only for page 0 when nothing but the two
                            // sticky rows is present; failed calls and non-zero codes leave the
                            // list unchanged.
                            if (start == 0 && commentAdapter.getItemCount() < 3) {
                                commentAdapter.addItem(new Pair<>(CommentAdapter.EMPTY_TYPE, null));
                            }

                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClickCancel() {
        pagePickerPopWindow.dismiss();
    }

    @Override
    public void onClickConfirm(int index) {
        // Jumping to a page collapses the header, makes that page the new first block, and clears
        // every row after the sticky ones before loading it.
        appBarLayout.setExpanded(false);
        firstStart = index;
        start = index;
        commentAdapter.clearComment(2);
        getPostDetail(true);
        pageTv.setText(getString(R.string.pageIndex, index + 1));
        pagePickerPopWindow.dismiss();
    }

    @Override
    public void onClickFirstPage() {
        start = 0;
        firstStart = 0;
        commentAdapter.clearComment(2);
        getPostDetail(true);
        pagePickerPopWindow.dismiss();
        pageTv.setText(getString(R.string.pageIndex, 1));
    }

    @Override
    public void onClickLastPage() {
        // The last page is `totalPage - 1` in zero-based terms, shown to the user as `totalPage`.
        start = totalPage - 1;
        firstStart = totalPage - 1;
        commentAdapter.clearComment(2);
        getPostDetail(true);
        pagePickerPopWindow.dismiss();
        pageTv.setText(getString(R.string.pageIndex, totalPage));
    }

    @Override
    public void onClickReplay(int position, PostCommentBean.DataBean parComment) {
        // The reply popup is given the parent comment, so the reply goes to that comment rather
        // than the post.
        replayComPopWindow.setInfo(parComment, listBean);
        replayComPopWindow.show();
        replayComPopWindow.showAtLocation(pageTv, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onClickMessage(PostCommentBean.DataBean parComment) {
        Intent intent = new Intent(this, ChildCommentActivity.class);
        // The parent comment is passed as a JSON string and the post as a Parcelable.
        intent.putExtra("parComment", new Gson().toJson(parComment));
        intent.putExtra("listBean", listBean);
        startActivity(intent);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // On the first page, a refresh expands the header and reloads page 0 from scratch.
        if (start == 0) {
            appBarLayout.setExpanded(true);
            pageTv.setText(getString(R.string.pageIndex, start + 1));
            commentAdapter.clearComment(2);
            getPostDetail(true);
            smartRefreshLayout.finishRefresh();
        }
        // Later pages step back one page and prepend it, with `firstStart` following `start`; the
        // refresh animation is ended after 1 s.
        if (start > 0) {
            start--;
            firstStart = start;
            getPostDetail(false);
            pageTv.setText(getString(R.string.pageIndex, start + 1));
            smartRefreshLayout.finishRefresh(1000);
        }
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // Example: with 3 pages, load-more works from `start` 0 or 1, and at `start` 2 a toast
        // says there are no more comments.
        if (start < totalPage - 1) {
            start++;
            getPostDetail(true);
            smartRefreshLayout.finishLoadmore(1000);
        } else {
            Toast.makeText(this, "没有更多评论了", Toast.LENGTH_SHORT).show();
            smartRefreshLayout.finishLoadmore();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(EventMessage eventMessage) {
        // Type 9 carries a post id in the message and the new reply count in the object; messages
        // for other posts are ignored.
        if (eventMessage.getType() == 9) {
            String id = eventMessage.getMessage();
            if (id.equals(listBean.getId())) {
                int replyCount = eventMessage.getObj();
                listBean.setReply(replyCount);
                commentTv.setText(replyCount + "");
                // The page count is worked out the same way as in initView and passed to the
                // picker, and the list goes back to page 1.
                int fullPages = replyCount / limit;
                totalPage = replyCount % limit > 0 ? fullPages + 1 : fullPages;
                if (replyCount == 0) {
                    totalPage = 1;
                }
                pagePickerPopWindow.setPageCount(totalPage);
                this.start = 0;
                firstStart = 0;
                commentAdapter.clearComment(2);
                getPostDetail(true);
                pagePickerPopWindow.dismiss();
                pageTv.setText(getString(R.string.pageIndex, 1));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering only after a successful grant matches the registration in the grant
        // callback; all players are released in every case.
        if (requestPerSuccess) {
            EventBus.getDefault().unregister(this);
        }
        GSYVideoManager.releaseAllVideos();
    }

    /**
     * The reply popup shows and closes the base activity's loading dialog through these two
     * callbacks.
     */
    @Override
    public void startLoading(String content) {
        showLoading(content, false);
    }

    @Override
    public void dismiss() {
        endLoading();
    }

    private AppBarStateChangeListener appBarStateChangeListener = new AppBarStateChangeListener() {

        @Override
        public void onStateChanged(AppBarLayout appBarLayout, State state) {
            // While past the first page, every state change collapses the app bar at once without
            // animation.
            if (start > 0) {
                appBarLayout.setExpanded(false, false);
            }
        }

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
            // Offsets grow more negative as the bar collapses, so comparing absolute values checks
            // whether it has collapsed further than at the last shrink.
            super.onOffsetChanged(appBarLayout, offset);
            if (finishChangeBig && currentStatIsBig) {
                if (Math.abs(offset) > Math.abs(lastOffSet)) {
                    lastOffSet = offset;
                    startValueAnimatorAnim(false);
                }
            }
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The press position is recorded so a move can be checked for going downward or
                // staying level.
                downRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                // A move enlarges the player only if it is at least 40 px below the header's top
                // and the finger has not moved above where it went down; returning true takes
                // every event.
                if (y >= 40 && event.getRawY() >= downRawY) {
                    startValueAnimatorAnim(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        return true;
    }

    public void startValueAnimatorAnim(boolean isBig) {
        // Resizing is skipped before the height is measured, within 1 s of the last resize, or
        // when the player is already the requested size.
        if (gsyHeight == 0) return;
        //限制切换时间和状态
        if (System.currentTimeMillis() - scaleTime < 1000) {
            return;
        }
        if (isBig && currentStatIsBig) {
            return;
        } else if (!isBig && !currentStatIsBig) {
            return;
        }
        currentStatIsBig = isBig;
        scaleTime = System.currentTimeMillis();
        finishChangeBig = false;
        // The enlarged height is three fifths of the screen height using integer division; for a
        // 1920 px screen, 1920 / 5 = 384, and 384 * 3 = 1152.
        int defaultHeight = MBitmapUtil.getDefaultScreenWH(this).y / 5 * 3;
        final int[] startEnd = {defaultHeight, gsyHeight};
        if (isBig) {
            startEnd[0] = gsyHeight;
            startEnd[1] = defaultHeight;
        }
        // The player's layout height moves between its measured and enlarged values over 500 ms,
        // laid out again on each frame.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(startEnd[0], startEnd[1]);
        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(animation -> {
            int curValue = (Integer) animation.getAnimatedValue();
            gsyVideoPlayer.getLayoutParams().height = curValue;
            gsyVideoPlayer.requestLayout();
        });
        valueAnimator.start();
        // The header is expanded when the animation ends, and shrinking is allowed again 300 ms
        // later, so offset changes from that expansion do not start a shrink.
        new Handler().postDelayed(() -> appBarLayout.setExpanded(true), 500);
        new Handler().postDelayed(() -> finishChangeBig = true, 800);
    }
}
