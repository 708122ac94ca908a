/*
 * Collects a reply to a post or to a first-level comment and sends it to the server. A reply is
 * text plus either up to nine images or one video. onCreate first asks for camera and storage
 * permissions, and only once they are granted does it read the intent, bind views, show the
 * current mode and attach listeners; that order matters because updateType and setListener use the
 * views and adapter that initView creates. The type_mode field decides which buttons, image grid
 * or video box are visible, and clicks, picker results and image deletions all change it. Posting
 * extracts a video thumbnail on a worker thread, sends the request, and handles the reply back on
 * the UI thread: it shows a result, closes the page and broadcasts the new reply count.
 */
package com.briritix.wozhua.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.netease.nim.uikit.common.media.imagepicker.ImagePickerLauncher;
import com.netease.nim.uikit.common.media.imagepicker.option.DefaultImagePickerOption;
import com.netease.nim.uikit.common.media.imagepicker.option.ImagePickerOption;
import com.netease.nim.uikit.common.media.model.GLImage;
import com.netease.nim.uikit.custom.bean.EventMessage;
import com.briritix.wozhua.R;
import com.briritix.wozhua.adapter.PostImgAdapter;
import com.briritix.wozhua.bean.PostListBean;
import com.briritix.wozhua.bean.ReplayCommentBean;
import com.briritix.wozhua.bean.UserInfoBean;
import com.briritix.wozhua.custom.dialog.MDialog;
import com.briritix.wozhua.request.RetrofitCallBackSin;
import com.briritix.wozhua.request.RetrofitTopicManager;
import com.briritix.wozhua.util.MBitmapUtil;
import com.briritix.wozhua.util.PermissionUtils;
import com.briritix.wozhua.util.SpUtil;
import com.briritix.wozhua.util.StatusBar;
import com.yanzhenjie.permission.AndPermission;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 发帖页面(普通文本，图片，视频)
 */
public class PostCommentActivity extends BaseActivity implements View.OnClickListener, PostImgAdapter.OnClickPostListener {
    private TextView cancelTv, postTv;
    private TextView pictureTv; // 图片按钮
    private TextView videoTv; // 视频按钮
    private EditText contentEdt;
    private RecyclerView recyclerView; // 图片列表

    // 正在编辑的类型, 类型 1-普通文本 2-图片 3-视频
    public static final String TYPE = "type";
    /**
     * Values of type_mode, also passed in through the TYPE extra. If that extra is absent, getData
     * reads 0, which matches none of these values.
     */
    public static final int EXPAND_TYPE = 1;
    public static final int PICTURE_TYPE = 2;
    public static final int VIDEO_TYPE = 3;
    private int type_mode;
    public static final String TEXT = "text"; // 编辑的普通文本
    public static final String PICTURE_GL = "pictures"; // 编辑的图片
    public static final String VIDEO_GL = "video_path"; // 编辑的视频

    private RelativeLayout videoContainer; // 视频容器
    private ImageView thumbImg; // 缩略图
    private ImageView playImg; // 播放
    private ImageView deleteVideoImg; // 删除

    private List<GLImage> glImageList; // 选择的图片
    private PostImgAdapter adapter; // 图片适配器
    private String videoPath; // 视频路径

    /**
     * Filled on the worker thread in post() from the video's first frame and sent with the
     * request. For text and image posts they stay null and 0.
     */
    private String thumbPath; // 视频缩略图路径
    private int thumb_w, thumb_h; // 缩略图宽高

    /**
     * The login token from stored user info. It stays null when there is no stored user or the
     * token is empty, and post() then refuses to send.
     */
    private String sessionId;

    private PostListBean.DataBean.ListBean listBean;

    /**
     * The target id sent to the server and carried in the event bus message. It is the comment id
     * when replying to a comment and the post's id otherwise.
     */
    private String postId;
    private String replayId; // 回复-1级评论id
    public static final String REPLAY_ID = "replayId";
    public static final String COMMENT_CONTENT = "commentContent"; // -1级评论内容
    public static final String IS_REPLAY_COMMENT = "isReplayComment"; // 是否回复评论
    private boolean isReplayComment;
    private TextView parCommentTv; // -1级评论内容
    private String commentContent; // 回复-1级评论内容

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBar.setWindowStatusTransparent(this);
        setContentView(R.layout.activity_post_comment);
        // The same array is used in onFailed to check for permanent denial, so both the request
        // and the check cover the same three permissions.
        String []per=new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // 申请权限
        PermissionUtils.applicationPermissions(this, new PermissionUtils.PermissionListener() {
            @Override
            public void onSuccess(Context context) {
                // The page is built only after permission is granted; on failure none of these run
                // and the activity just closes.
                getData();
                initView();
                updateType(true);
                setListener();
            }

            @Override
            public void onFailed(Context context) {
                // If any permission was denied permanently, opens the system permission settings
                // before closing, because asking again would not show a prompt.
                if (AndPermission.hasAlwaysDeniedPermission(context, per)) {
                    AndPermission.with(context).runtime().setting().start();
                }
                finish();
            }
        }, per);
    }

    private void getData() {
        Intent intent = getIntent();
        // 1-普通文本 2-图片 3-视频
        type_mode = intent.getIntExtra(PostCommentActivity.TYPE, 0);
        // 帖子数据
        listBean = intent.getParcelableExtra("listBean");
        // 图片
        if (type_mode == PICTURE_TYPE) {
            // Unchecked cast of the serialized extra. It is null when the caller passed no
            // pictures, and updateType then skips loading the grid.
            glImageList = (List<GLImage>) intent.getSerializableExtra(PostCommentActivity.PICTURE_GL);
        }
        // 视频
        else if (type_mode == VIDEO_TYPE) {
            videoPath = intent.getStringExtra(PostCommentActivity.VIDEO_GL).trim();
        }
        // 是否回复评论
        isReplayComment = intent.getBooleanExtra(IS_REPLAY_COMMENT, false);
        // 回复-1级评论
        if (isReplayComment) {
            // 回复-1级评论id
            replayId = intent.getStringExtra(REPLAY_ID);
            // 回复-1级评论内容
            commentContent = intent.getStringExtra(COMMENT_CONTENT);
            // A reply to a comment targets the comment id, but postRequest still reads listBean
            // for the place id, so the listBean extra is needed in both cases.
            postId = replayId;
        }
        // 回复帖子
        else {
            // When not replying to a comment, this requires the listBean extra; the post's own id
            // becomes the target.
            postId = listBean.getId();
        }
        UserInfoBean.DataBean userInfo = SpUtil.getInstance(this).getUserInfo();
        if (userInfo != null) {
            String token = userInfo.getMy_token();
            if (!TextUtils.isEmpty(token)) {
                this.sessionId = token;
            }
        }

    }

    // 更新类型：1-普通文本 2-图片 3-视频
    private void updateType(boolean isInit) {
        if (this.type_mode == EXPAND_TYPE) {
            pictureTv.setVisibility(View.VISIBLE);
            videoTv.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            videoContainer.setVisibility(View.GONE);
        } else if (this.type_mode == PICTURE_TYPE) {
            pictureTv.setVisibility(View.VISIBLE);
            videoTv.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            videoContainer.setVisibility(View.GONE);
            // Only the first call, from onCreate, loads the preselected images into the adapter,
            // so later mode switches do not add them a second time.
            if (isInit) {
                if (glImageList != null) {
                    // Adds the number of images handed in through the intent, for example 3
                    // preselected images make it 3.
                    this.imagesCount += glImageList.size();
                    adapter.setGLImage(glImageList);
                }
            }
        } else if (this.type_mode == VIDEO_TYPE) {
            pictureTv.setVisibility(View.GONE);
            videoTv.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            videoContainer.setVisibility(View.VISIBLE);
            // loadVideo returns without changes when no path is set, so the box appears empty
            // until a video is picked.
            loadVideo();
        }
    }

    private int imagesCount;
    private void initView() {
        cancelTv = findViewById(R.id.cancelTv);
        postTv = findViewById(R.id.postTv);

        contentEdt = findViewById(R.id.contentEdt);
        // Text carried over from the previous screen; the cursor is moved to its end so typing
        // continues after it.
        String text = getIntent().getStringExtra(TEXT);
        if (!TextUtils.isEmpty(text)) {
            contentEdt.setText(text);
            contentEdt.requestFocus();
            // 移动光标到输入框的最后面
            contentEdt.setSelection(contentEdt.getText().length());
        }

        pictureTv = findViewById(R.id.pictureTv);
        videoTv = findViewById(R.id.videoTv);

        recyclerView = findViewById(R.id.imgRecycler);
        // 适配器
        adapter = new PostImgAdapter(this);
        // The image grid shows three columns, so nine images fill three rows.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(adapter);

        videoContainer = findViewById(R.id.videoContainer);
        thumbImg = findViewById(R.id.thumbImg);
        playImg = findViewById(R.id.playImg);
        deleteVideoImg = findViewById(R.id.deleteVideoImg);

        parCommentTv = findViewById(R.id.parCommentTv);
        // The parent comment is shown above the input only when replying to a comment.
        if (isReplayComment) {
            parCommentTv.setVisibility(View.VISIBLE);
            parCommentTv.setText(commentContent);
        } else {
            parCommentTv.setVisibility(View.GONE);
        }
        // Focuses the input and opens the keyboard as soon as the page is built.
        showSoftInputFromWindow(contentEdt);
        contentEdt.setShowSoftInputOnFocus(true);
    }

    /**
     * 自动弹出键盘
     * @param editText  文本框
     */
    private void showSoftInputFromWindow(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // The keyboard is requested through the system input service; flag 0 asks for a normal,
        // non-forced show.
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }


    private void setListener() {
        cancelTv.setOnClickListener(this);
        postTv.setOnClickListener(this);
        adapter.setOnClickPostListener(this);
        videoTv.setOnClickListener(this);
        pictureTv.setOnClickListener(this);
        thumbImg.setOnClickListener(this);
        deleteVideoImg.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            Log.e("tag", "onResume img size=" + adapter.getData().size());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adapter != null) {
            Log.e("tag", "onPause img size=" + adapter.getData().size());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelTv:
                exitEdit();
                break;
            case R.id.pictureTv:
                // Choosing pictures drops any selected video path, so the request carries no
                // video, and then opens the image picker.
                videoPath = null;
                type_mode = PICTURE_TYPE;
                updateType(false);
                selectImage();
                break;
            case R.id.videoTv:
                // Choosing a video clears glImageList, but the adapter keeps its images; post()
                // only reads the adapter in the text and picture modes.
                type_mode = VIDEO_TYPE;
                glImageList = null;
                updateType(false);
                selectVideo();
                break;
            case R.id.postTv:
                // Checks that differ by mode. Text mode needs text. Picture mode passes with text
                // or with a non-null glImageList. Video mode needs text even when a video is
                // chosen, so a video with an empty caption shows the same prompt.
                if (type_mode == EXPAND_TYPE && TextUtils.isEmpty(contentEdt.getText().toString())) {
                    Toast.makeText(this, R.string.inputWords, Toast.LENGTH_SHORT).show();
                    break;
                }
                if (type_mode == PICTURE_TYPE && TextUtils.isEmpty(contentEdt.getText().toString()) && glImageList == null) {
                    Toast.makeText(this, R.string.inputWords, Toast.LENGTH_SHORT).show();
                    break;
                }
                if (type_mode == VIDEO_TYPE && TextUtils.isEmpty(contentEdt.getText().toString())) {
                    Toast.makeText(this, R.string.inputWords, Toast.LENGTH_SHORT).show();
                    break;
                }
                post();
                break;
            case R.id.deleteVideoImg:
                // Removing the video returns to plain text mode, and updateType hides the video
                // box.
                videoPath = null;
                type_mode = EXPAND_TYPE;
                updateType(false);
                break;
            case R.id.thumbImg: // 播放视频
                // Opens the player only when a video path is set; the title is left empty.
                if (!TextUtils.isEmpty(videoPath)) {
                    Intent intent = new Intent(this, PlayVideoActivity.class);
                    intent.putExtra("url", videoPath);
                    intent.putExtra("title", "");
                    startActivity(intent);
                }
                break;
        }
    }

    // 选择图片
    private final static int REQUEST_PIC = 100;
    /**
     * Multi-select picker with the camera option and at most nine images per pick.
     */
    private void selectImage() {
        ImagePickerOption pickerOption = DefaultImagePickerOption.getInstance()
                .setShowCamera(true)
                .setPickType(ImagePickerOption.PickType.Image)
                .setMultiMode(true)
                .setSelectMax(9);
        ImagePickerLauncher.selectAlbum(PostCommentActivity.this, REQUEST_PIC, pickerOption, 0);
    }

    private final static int REQUEST_VIDEO = 101;
    /**
     * Single-select picker for one video; the camera option is off.
     */
    private void selectVideo() {
        ImagePickerOption pickerOption = DefaultImagePickerOption.getInstance()
                .setShowCamera(false)
                .setPickType(ImagePickerOption.PickType.Video)
                .setMultiMode(false)
                .setSelectMax(1)
                .setTitle(getResources().getString(R.string.all_videos));

        ImagePickerLauncher.selectAlbum(PostCommentActivity.this, REQUEST_VIDEO, pickerOption, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No result data, for example when the picker was backed out of, goes to parseEmptyData to
        // restore the layout.
        if (data == null) {
            parseEmptyData(requestCode);
            return;
        }
        switch (requestCode) {
            case REQUEST_PIC:
                ArrayList<GLImage> images = (ArrayList<GLImage>) data.getSerializableExtra("extra_result_items");
                // The limit check looks only at the count before adding. With 4 images shown and 7
                // returned, all 7 are passed to addGlImage. With 9 already shown, the whole new
                // selection is dropped and a toast appears.
                if (adapter.getData().size() >= 9) {
                    String text = getString(R.string.choose_max_num, 9);
                    Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
                } else if (images != null) {
                    adapter.addGlImage(images);
                }
                break;
            case REQUEST_VIDEO:
                videoPath = null;
                // A video pick returns a single item under the same key, not a list. The old path
                // is cleared first, so a result with no item leaves no video.
                GLImage image = (GLImage) data.getSerializableExtra("extra_result_items");
                if (image != null) {
                    videoPath = image.getPath();
                }
                loadVideo();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClickDeleteImgListener(List<GLImage> glImages) {
        if (glImages == null || glImages.size() ==0) {
            type_mode = EXPAND_TYPE;
            glImageList = null;
            updateType(false);
        }
    }

    // 加载视频第一帧
    private void loadVideo() {
        if (videoPath == null) return;
        deleteVideoImg.setVisibility(View.VISIBLE);
        playImg.setVisibility(View.VISIBLE);
        Glide.with(this).load(videoPath).into(thumbImg);
        thumbImg.setVisibility(View.VISIBLE);
    }

    /**
     * A cancelled picture pick with an empty grid refreshes the layout for the current mode. A
     * cancelled video pick also clears the path.
     */
    private void parseEmptyData(int requestCode) {
        if (requestCode == REQUEST_PIC) {
            if (adapter != null && adapter.getData().size() == 0) {
                updateType(false);
            }
        } else if (requestCode == REQUEST_VIDEO) {
            videoPath = null;
            updateType(false);
        }
    }

    // 发帖
    private void post() {
        // Without a login token no request is sent and the failure message is shown.
        if (TextUtils.isEmpty(sessionId)) {
            Toast.makeText(PostCommentActivity.this, R.string.postFailure, Toast.LENGTH_SHORT).show();
            return;
        }
        String type;
        // Text-only posts are sent as type "image" with the adapter's list, which is empty when
        // nothing was picked.
        if (type_mode == EXPAND_TYPE || type_mode == PICTURE_TYPE) {
            type = "image";
            glImageList = adapter.getData();
        } else if (type_mode == VIDEO_TYPE) {
            type = "video";
        } else {
            throw new RuntimeException("type is error, type=" + type_mode);
        }
        // Shows the loading indicator before work starts; endLoading in the response handler
        // dismisses it in both the success and failure branches.
        showLoading("Uploading...", false);
        // Frame extraction, compression and the request all run on this thread, away from the UI
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (type_mode == VIDEO_TYPE && videoPath != null && !TextUtils.isEmpty(videoPath.trim())) {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(videoPath);
                    // Called without a time, this returns a representative frame of the video,
                    // which becomes the uploaded cover image.
                    Bitmap bitmap = retriever.getFrameAtTime();
                    try {
                        // release is inside a try block because on newer platform levels it
                        // declares an IOException.
                        retriever.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    thumb_w = bitmap.getWidth();
                    thumb_h = bitmap.getHeight();
                    // The cover is written to the app's external cache at quality 100, and its
                    // size is kept for the request.
                    thumbPath = MBitmapUtil.getExternalCacheMatchPath(PostCommentActivity.this);
                    MBitmapUtil.compressImage(thumbPath, bitmap, 100);
                }
                // Runs for every type; thumbPath and the thumbnail size stay at their defaults
                // unless a video frame was saved above.
                postRequest(type);
            }
        }).start();
    }

    private void postRequest(String type) {
        // Sends the token, target id, place id, text, type, images, video and cover details in one
        // call.
        RetrofitTopicManager.getInstance().replayPost(this, sessionId, postId, listBean.getPlace_id(),
                "", contentEdt.getText().toString(), type, glImageList, videoPath, thumbPath, thumb_w, thumb_h,
                new RetrofitCallBackSin<ReplayCommentBean>() {
                    @Override
                    public void onResponse(ReplayCommentBean replayCommentBean, Throwable e) {
                        // The callback may arrive on a worker thread, so toasts, finish and
                        // endLoading are moved to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Code 0 means success; a null body or any other code shows the
                                // failure toast and keeps the page open.
                                if (replayCommentBean != null && replayCommentBean.getCode() == 0) {
                                    Toast.makeText(PostCommentActivity.this, R.string.postSuccess, Toast.LENGTH_SHORT).show();
                                    setResult(RESULT_OK);
                                    finish();
                                    if (replayCommentBean.getData() != null) {
                                        int replyCount = replayCommentBean.getData().getReply();
                                        // Broadcasts the new reply count together with the target
                                        // id so that other screens can update their count.
                                        EventBus.getDefault().post(new EventMessage(9, replyCount, postId));
                                    }
                                } else {
                                    Toast.makeText(PostCommentActivity.this, R.string.postFailure, Toast.LENGTH_SHORT).show();
                                }
                                endLoading();
                            }
                        });
                    }
                });
    }

    /**
     * Confirmation dialog shared by the cancel button and the back key, so the draft is never
     * dropped without asking.
     */
    private void exitEdit() {
        MDialog dialog = new MDialog(PostCommentActivity.this);
        dialog.setTitle(getResources().getString(R.string.exitEdit));
        dialog.setContent("");
        dialog.setConfirmText(getResources().getString(R.string.exit));
        dialog.setOnSelectListener(new MDialog.OnSelectListener() {
            @Override
            public void onClickYesListener() {
                finish();
                dialog.dismiss();
            }
            @Override
            public void onClickNoListener() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        exitEdit();
    }
}
