/*
 * Builds and publishes a video post. After the storage permission is granted the form is set up;
 * the user picks one video through the image picker and a board through SelectTopicActivity. The
 * post button checks the title, the board and the video before calling post(). post() reads a
 * frame on a background thread and saves it as the cover, uploads the video and then the cover
 * through OssService, and sends both URLs with the cover size to addVideoPost. videoPath and
 * place_id are the state the form shares, and leaving always asks first.
 */
package com.briritix.wozhua.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.netease.nim.uikit.common.media.imagepicker.ImagePickerLauncher;
import com.netease.nim.uikit.common.media.imagepicker.option.DefaultImagePickerOption;
import com.netease.nim.uikit.common.media.imagepicker.option.ImagePickerOption;
import com.netease.nim.uikit.common.media.model.GLImage;
import com.briritix.wozhua.R;
import com.briritix.wozhua.bean.NormalPostBean;
import com.briritix.wozhua.bean.UserInfoBean;
import com.briritix.wozhua.custom.dialog.MDialog;
import com.briritix.wozhua.oss.OssService;
import com.briritix.wozhua.request.RetrofitCallBackSin;
import com.briritix.wozhua.request.RetrofitTopicManager;
import com.briritix.wozhua.util.MBitmapUtil;
import com.briritix.wozhua.util.PermissionUtils;
import com.briritix.wozhua.util.SpUtil;
import com.briritix.wozhua.util.StatusBar;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.io.IOException;

/**
 * 发布视频帖子: a title, a text, one video and a board. The video's first frame is its cover.
 */
public class PostVideoActivity extends BaseActivity implements View.OnClickListener {
    private TextView cancelTv, postTv;
    private EditText titleEdt, contentEdt;
    private RelativeLayout topicContainer;
    private TextView chooseTv, fitTv;
    private ImageView rightImg;
    private TextView videoTv; // 选择视频
    private RelativeLayout videoContainer; // 视频容器
    private ImageView thumbImg; // 缩略图
    private ImageView playImg; // 播放
    private ImageView deleteVideoImg; // 删除

    /**
     * Board id returned by SelectTopicActivity; while it is empty, posting is blocked.
     */
    private String place_id;
    /**
     * Local path of the picked video; null or empty hides the preview and blocks posting.
     */
    private String videoPath; // 视频路径

    /**
     * Request codes that onActivityResult tells apart.
     */
    private final static int REQUEST_VIDEO = 101;
    private final static int REQUEST_TOPIC = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBar.setWindowStatusTransparent(this);
        setContentView(R.layout.activity_post_video);
        // As in PostImgActivity: nothing is set up without the storage permission, and a refusal
        // closes the screen, after opening the settings if it was refused for good.
        PermissionUtils.applicationPermissions(this, new PermissionUtils.PermissionListener() {
            @Override
            public void onSuccess(Context context) {
                // Views are looked up only after the grant, so every view field stays null if the
                // permission is refused and the screen closes.
                initView();
                setListener();
            }

            @Override
            public void onFailed(Context context) {
                if (AndPermission.hasAlwaysDeniedPermission(context, Permission.Group.STORAGE)) {
                    AndPermission.with(context).runtime().setting().start();
                }
                finish();
            }
        }, Permission.Group.STORAGE);
    }

    private void initView() {
        cancelTv = findViewById(R.id.cancelTv);
        postTv = findViewById(R.id.postTv);
        titleEdt = findViewById(R.id.titleEdt);
        contentEdt = findViewById(R.id.contentEdt);
        topicContainer = findViewById(R.id.topicContainer);
        chooseTv = findViewById(R.id.chooseTv);
        fitTv = findViewById(R.id.fitTv);
        rightImg = findViewById(R.id.rightImg);
        videoTv = findViewById(R.id.videoTv);
        videoContainer = findViewById(R.id.videoContainer);
        thumbImg = findViewById(R.id.thumbImg);
        playImg = findViewById(R.id.playImg);
        deleteVideoImg = findViewById(R.id.deleteVideoImg);
        // The title field takes focus when the screen opens.
        titleEdt.setFocusable(true);
        titleEdt.setFocusableInTouchMode(true);
        titleEdt.requestFocus();
        // Runs while videoPath is still null, so the video container starts hidden.
        loadVideo();
    }

    private void setListener() {
        cancelTv.setOnClickListener(this);
        postTv.setOnClickListener(this);
        topicContainer.setOnClickListener(this);
        videoTv.setOnClickListener(this);
        thumbImg.setOnClickListener(this);
        deleteVideoImg.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it goes through the same confirm dialog as cancel.
        exitEdit();
    }

    private void exitEdit() {
        // A new dialog on each call: yes closes the dialog and the screen, no closes only the
        // dialog.
        MDialog mDialog = new MDialog(this);
        mDialog.setTitle(getResources().getString(R.string.exitEdit));
        mDialog.setContent("");
        mDialog.setConfirmText(getResources().getString(R.string.exit));
        mDialog.setOnSelectListener(new MDialog.OnSelectListener() {
            @Override
            public void onClickYesListener() {
                mDialog.dismiss();
                finish();
            }

            @Override
            public void onClickNoListener() {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelTv:
                exitEdit();
                break;
            case R.id.postTv:
                // One toast at a time: the title first, then the board, then the video.
                if (TextUtils.isEmpty(titleEdt.getText().toString())) {
                    Toast.makeText(this, R.string.inputTitle, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(place_id)) {
                    Toast.makeText(this, R.string.plSelectTopic, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(videoPath)) {
                    Toast.makeText(this, R.string.plSelectVideo, Toast.LENGTH_SHORT).show();
                } else {
                    post();
                }
                break;
            case R.id.topicContainer:
                // The chosen board comes back as the "name" and "id" extras, which selectTopic
                // reads.
                startActivityForResult(new Intent(this, SelectTopicActivity.class), REQUEST_TOPIC);
                break;
            case R.id.videoTv:
                selectVideo();
                break;
            case R.id.thumbImg: // 播放视频
                // Plays the local file in PlayVideoActivity with an empty title.
                if (!TextUtils.isEmpty(videoPath)) {
                    Intent intent = new Intent(this, PlayVideoActivity.class);
                    intent.putExtra("url", videoPath);
                    intent.putExtra("title", "");
                    startActivity(intent);
                }
                break;
            case R.id.deleteVideoImg:
                // Clearing the path and redrawing hides the video container and blocks posting
                // again.
                videoPath = null;
                loadVideo();
                break;
        }
    }

    private void selectVideo() {
        // Album only, videos only, and at most one item.
        ImagePickerOption pickerOption = DefaultImagePickerOption.getInstance()
                .setShowCamera(false)
                .setPickType(ImagePickerOption.PickType.Video)
                .setMultiMode(false)
                .setSelectMax(1)
                .setTitle(getResources().getString(R.string.all_videos));
        ImagePickerLauncher.selectAlbum(PostVideoActivity.this, REQUEST_VIDEO, pickerOption, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A closed picker returns no data and changes nothing.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_VIDEO:
                // For a video the result key holds a single GLImage, not a list.
                GLImage image = (GLImage) data.getSerializableExtra("extra_result_items");
                // A result without an item keeps the previous video; the preview is redrawn either
                // way.
                if (image != null) {
                    videoPath = image.getPath();
                }
                loadVideo();
                break;
            case REQUEST_TOPIC:
                selectTopic(data);
                break;
            default:
                break;
        }
    }

    private void selectTopic(Intent data) {
        // The board's name replaces the prompt text in chooseTv, and the arrow and the hint are
        // hidden.
        String title = data.getStringExtra("name");
        place_id = data.getStringExtra("id");
        rightImg.setVisibility(View.GONE);
        fitTv.setVisibility(View.GONE);
        chooseTv.setText(title);
        chooseTv.setTextColor(getResources().getColor(R.color.finishTextColor));
    }

    // 显示视频第一帧
    private void loadVideo() {
        // Without a video only the container is hidden; with one, the play and delete icons are
        // always shown.
        if (TextUtils.isEmpty(videoPath)) {
            videoContainer.setVisibility(View.GONE);
            return;
        }
        videoContainer.setVisibility(View.VISIBLE);
        playImg.setVisibility(View.VISIBLE);
        deleteVideoImg.setVisibility(View.VISIBLE);
        // Glide draws a still from the local video file as the thumbnail.
        Glide.with(this).load(videoPath).into(thumbImg);
    }

    private void post() {
        // Posting needs my_token from the saved user. Without it a failure toast shows at once,
        // and no loading dialog is opened.
        UserInfoBean.DataBean userInfo = SpUtil.getInstance(this).getUserInfo();
        String my_token = userInfo != null ? userInfo.getMy_token() : null;
        if (TextUtils.isEmpty(my_token)) {
            Toast.makeText(this, R.string.postFailure, Toast.LENGTH_SHORT).show();
            return;
        }
        // Title, content and path are copied before the thread starts, so edits made during the
        // upload do not change what is sent.
        String title = titleEdt.getText().toString();
        String content = contentEdt.getText().toString();
        String path = videoPath;
        showLoading("Uploading...", false);
        // Reading the frame and the two uploads block, so they run off the UI thread.
        new Thread(() -> {
            String coverPath = null;
            // The cover size stays 0x0 when no frame is read; the later fallback also resets it
            // when the cover upload fails.
            int coverW = 0, coverH = 0;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                Bitmap bitmap = retriever.getFrameAtTime();
                // No frame (an unreadable video) means a post without a cover.
                if (bitmap != null) {
                    coverW = bitmap.getWidth();
                    coverH = bitmap.getHeight();
                    // The frame is compressed at quality 100 into the external cache path, and its
                    // file path is kept for the upload.
                    coverPath = MBitmapUtil.compressImage(MBitmapUtil.getExternalCachePath(this), bitmap, 100).getAbsolutePath();
                }
            } catch (RuntimeException e) {
                // A path the retriever cannot read throws here; that only drops the cover and the
                // video upload still runs.
                Log.e("tag", "no cover: " + e);
            } finally {
                try {
                    // release() declares IOException, hence the inner try.
                    retriever.release();
                } catch (IOException e) {
                    Log.e("tag", "release: " + e);
                }
            }

            String[] urls = new String[2]; // 0 视频, 1 封面
            // The callbacks fill urls; an entry still null when it is checked counts as a failed
            // upload.
            OssService.getInstance(this).putVideo(path, (success, url) -> {
                if (success) urls[0] = url;
            });
            // Without a video URL nothing is posted. The failure toast and closing the dialog go
            // to the UI thread.
            if (urls[0] == null) {
                runOnUiThread(() -> {
                    Toast.makeText(PostVideoActivity.this, R.string.postFailure, Toast.LENGTH_SHORT).show();
                    endLoading();
                });
                return;
            }
            // The cover is uploaded only when a frame was saved.
            if (coverPath != null) {
                OssService.getInstance(this).putImage(coverPath, (success, url) -> {
                    if (success) urls[1] = url;
                });
            }
            // A missing cover is sent as an empty URL with width and height 0, so the post still
            // goes out.
            if (urls[1] == null) {
                urls[1] = "";
                coverW = 0;
                coverH = 0;
            }
            // Called on the background thread; the response handler below moves back to the UI
            // thread.
            postRequest(my_token, title, content, urls[0], urls[1], coverW, coverH);
        }).start();
    }

    private void postRequest(String my_token, String title, String content, String videoUrl, String coverUrl, int coverW, int coverH) {
        // The first argument is an empty string, and place_id is read from the field when the
        // request is sent.
        RetrofitTopicManager.getInstance().addVideoPost("", my_token, place_id, title, content, videoUrl, coverUrl, coverW, coverH, new RetrofitCallBackSin<NormalPostBean>() {
            @Override
            public void onResponse(NormalPostBean normalPostBean, Throwable t) {
                // The callback may arrive off the main thread.
                runOnUiThread(() -> {
                    // Only code 0 counts as success and closes the screen; any other answer keeps
                    // the form so the user can try again.
                    if (normalPostBean != null && normalPostBean.getCode() == 0) {
                        Toast.makeText(PostVideoActivity.this, R.string.postSuccess, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(PostVideoActivity.this, R.string.postFailure, Toast.LENGTH_SHORT).show();
                    }
                    // The dialog closes in both cases.
                    endLoading();
                });
            }
        });
    }
}
