/*
 * Runs a camera screen that matches a pet photo with users. Once camera and microphone are
 * granted, a back-camera preview fills previewContainer. The match button arms isTakePhoto, so the
 * next preview frame becomes the pet photo. That frame is turned into an upright bitmap, a
 * 3-second clip is recorded from the same preview, and the photo is posted with the saved user id.
 * The answer is drawn into matchContainer by PopViewUtil, whose tap callback opens a chat.
 * isMatching blocks a second match until the upload ends, and onPause and onDestroy undo the
 * recorder and the camera.
 */
package com.briritix.wozhua.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.netease.nim.uikit.custom.request.RetrofitCallback;
import com.netease.nim.uikit.custom.request.RetrofitManager;
import com.netease.nim.uikit.custom.request.bean.MatchPetBean;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.briritix.wozhua.R;
import com.briritix.wozhua.bean.UserInfoBean;
import com.briritix.wozhua.chat.MyP2PMessageActivity;
import com.briritix.wozhua.custom.camera.CameraPreview;
import com.briritix.wozhua.custom.camera.CameraUtil;
import com.briritix.wozhua.custom.camera.FocusImageView;
import com.briritix.wozhua.custom.camera.VideoRecordManager;
import com.briritix.wozhua.custom.dialog.PopViewUtil;
import com.briritix.wozhua.util.PermissionUtils;
import com.briritix.wozhua.util.SpUtil;
import com.briritix.wozhua.util.StatusBar;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.List;

/**
 * 宠物匹配：相机取景，拍下宠物后录一段短视频，上传照片，显示匹配到的用户，点击用户进入聊天
 */
public class PetMatchActivity extends BaseActivity implements View.OnClickListener, Camera.PreviewCallback,
        CameraPreview.CameraPreviewSizeCallback, PopViewUtil.ViewClickCallBack {
    private FrameLayout previewContainer;
    private FocusImageView focusImg;
    private RelativeLayout matchContainer;
    private ImageView backImg;
    private TextView startMatchTv;

    /**
     * Created only after the permissions are granted, so it stays null when they are refused;
     * onClick and onDestroy check for that.
     */
    private CameraPreview cameraPreview;
    /**
     * Non-null only while a clip is recording; stopRecord sets it back to null, so later
     * stopRecord calls return early.
     */
    private VideoRecordManager videoRecordManager;
    /**
     * Created with the activity on the main thread, so the delayed stop runs on the main thread.
     */
    private Handler handler = new Handler();

    /**
     * Set by the match button: the next preview frame is taken as the pet photo.
     */
    private boolean isTakePhoto = false;
    /**
     * True from the match tap until the upload answers, fails or is skipped; while it is true,
     * further taps are ignored.
     */
    private boolean isMatching = false;
    /**
     * Kept for the chat handoff: onClickListener serializes its data when a matched user is
     * tapped.
     */
    private MatchPetBean matchPetBean;

    /**
     * One Runnable instance, so removeCallbacks in stopRecord can cancel exactly the stop that
     * startRecord posted.
     */
    private Runnable stopRecordRunnable = this::stopRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBar.setFitSystem(this, "#000000");
        setContentView(R.layout.activity_pet_match);
        initView();
        // Camera and microphone are asked for together, and initCamera runs only in onSuccess.
        String[] permission = new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
        PermissionUtils.applicationPermissions(this, new PermissionUtils.PermissionListener() {
            @Override
            public void onSuccess(Context context) {
                initCamera();
            }

            @Override
            public void onFailed(Context context) {
                // Only a permanent refusal opens the app's settings page; either way the screen
                // closes, since nothing can be shown without the camera.
                if (AndPermission.hasAlwaysDeniedPermission(context, permission)) {
                    AndPermission.with(context).runtime().setting().start();
                }
                finish();
            }
        }, permission);
    }

    private void initView() {
        previewContainer = findViewById(R.id.previewContainer);
        focusImg = findViewById(R.id.focusImg);
        matchContainer = findViewById(R.id.matchContainer);
        backImg = findViewById(R.id.backImg);
        startMatchTv = findViewById(R.id.startMatchTv);
        backImg.setOnClickListener(this);
        startMatchTv.setOnClickListener(this);
    }

    /**
     * The back camera; the size callback and the focus view must be set before the surface is
     * created and the first touch.
     */
    private void initCamera() {
        // The third argument is the activity itself, which implements Camera.PreviewCallback.
        cameraPreview = new CameraPreview(this, Camera.CameraInfo.CAMERA_FACING_BACK, this);
        cameraPreview.setCameraPreviewSizeCallback(this);
        cameraPreview.setFocusImageView(focusImg);
        // Added to the container last, after both setters, so the size callback and the focus view
        // are in place once the view is attached.
        previewContainer.addView(cameraPreview);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backImg:
                finish();
                break;
            case R.id.startMatchTv:
                // Ignored while a match is running, or before the camera exists because permission
                // is still pending or was refused.
                if (isMatching || cameraPreview == null) return;
                isMatching = true;
                // The previous result is cleared and hidden before the new photo is taken.
                matchContainer.removeAllViews();
                matchContainer.setVisibility(View.GONE);
                // No photo is taken here; the flag is consumed by the next onPreviewFrame.
                isTakePhoto = true;
                break;
        }
    }

    @Override
    public void setPreviewCallback(int width, int height) {
        // Gives the preview view the exact size CameraPreview reports, centred in previewContainer
        // rather than filling it.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
        cameraPreview.setLayoutParams(params);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Most frames return here. Clearing the flag before any work means only one frame is used
        // per tap.
        if (!isTakePhoto) return;
        isTakePhoto = false;
        Bitmap bitmap = frameToBitmap(data, camera);
        // Recording starts right after the frame is converted. A null bitmap still starts the
        // clip, but uploadPetPhoto then clears isMatching without uploading.
        startRecord();
        uploadPetPhoto(bitmap);
    }

    /**
     * The preview frame (NV21) as an upright bitmap: preview frames are not rotated by the display
     * orientation, so it is turned by the camera's degree.
     */
    private Bitmap frameToBitmap(byte[] data, Camera camera) {
        // The size comes from the camera's current parameters, and it must match the layout of
        // data.
        Camera.Size size = camera.getParameters().getPreviewSize();
        int width = size.width;
        int height = size.height;
        // An NV21 frame holds width*height luma bytes plus half as many chroma bytes; for example,
        // 640x480 needs 460800 bytes. A shorter array gives null.
        if (data == null || data.length < width * height * 3 / 2) {
            return null;
        }
        int frameSize = width * height;
        int[] argb = new int[frameSize];
        // NV21: a full-size Y plane, then V and U interleaved for each 2x2 block.
        for (int j = 0; j < height; j++) {
            // Each chroma row serves two luma rows, and j>>1 picks it: rows 0 and 1 both start
            // reading at offset frameSize.
            int uvIndex = frameSize + (j >> 1) * width;
            int u = 0;
            int v = 0;
            for (int i = 0; i < width; i++) {
                // Luma is read unsigned and lowered by 16, with a floor of 0.
                int y = Math.max((0xff & data[j * width + i]) - 16, 0);
                // V and U are read at each even column and reused for the odd column beside it.
                if ((i & 1) == 0) {
                    v = (0xff & data[uvIndex++]) - 128;
                    u = (0xff & data[uvIndex++]) - 128;
                }
                int y1192 = 1192 * y;
                // Fixed-point sums clamped to 0..262143 (18 bits). The shifts below move each
                // channel's top 8 bits into place: Y byte 235 with chroma bytes of 128 gives
                // y=219, 1192*219=261048, and 261048>>10=254 for red, green and blue.
                int r = Math.min(Math.max(y1192 + 1634 * v, 0), 262143);
                int g = Math.min(Math.max(y1192 - 833 * v - 400 * u, 0), 262143);
                int b = Math.min(Math.max(y1192 + 2066 * u, 0), 262143);
                // Alpha is always 0xff, so every pixel is opaque.
                argb[j * width + i] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        // Turned by the degree the preview reports, so the uploaded photo is upright as the user
        // saw it.
        return CameraUtil.rotate(bitmap, cameraPreview.getRotateDegree());
    }

    /**
     * A 3 s clip of the pet (VideoRecordManager stores its path under match_video_path).
     */
    private void startRecord() {
        // A new recorder for each match, built on the same preview.
        videoRecordManager = new VideoRecordManager(cameraPreview, this);
        videoRecordManager.start();
        // The stop is scheduled 3000 ms later; onPause may run it earlier.
        handler.postDelayed(stopRecordRunnable, 3000);
    }

    private void stopRecord() {
        // Called early from onPause, this cancels the pending scheduled stop, so it cannot fire
        // after the activity has paused.
        handler.removeCallbacks(stopRecordRunnable);
        if (videoRecordManager == null) return;
        // A stop that throws is logged and swallowed, so the camera is still locked again and the
        // preview restarted below.
        try {
            videoRecordManager.stop();
        } catch (RuntimeException e) {
            Log.e("tag", "PetMatchActivity stop record error=" + e.getMessage());
        }
        videoRecordManager = null;
        // The recorder had the camera unlocked; take it back so the preview goes on.
        if (cameraPreview.getCamera() != null) {
            cameraPreview.getCamera().lock();
            cameraPreview.startPreview();
        }
    }

    private void uploadPetPhoto(Bitmap bitmap) {
        // The upload needs the saved user's id. Without a bitmap or a saved user the match ends at
        // once, so the button works again.
        UserInfoBean.DataBean userInfo = SpUtil.getInstance(this).getUserInfo();
        if (bitmap == null || userInfo == null) {
            isMatching = false;
            return;
        }
        // Both callback branches below call endLoading and clear isMatching, so the dialog and the
        // guard end together.
        showLoading(getString(R.string.petMatching), false);
        // The numeric user id is sent as a string.
        RetrofitManager.getInstance().postPetPhoto(this, userInfo.getUserid() + "", bitmap, new RetrofitCallback<MatchPetBean>() {
            @Override
            public void onSuccess(MatchPetBean bean) {
                endLoading();
                isMatching = false;
                showMatch(bean);
            }

            @Override
            public void onFailure() {
                endLoading();
                isMatching = false;
                Toast.makeText(PetMatchActivity.this, R.string.networkError, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showMatch(MatchPetBean bean) {
        // A missing answer, a false status or no data shows the server's msg, or the network-error
        // text when msg is empty; the previous match stays unset.
        if (bean == null || !bean.isStatus() || bean.getData() == null) {
            String msg = bean == null ? null : bean.getMsg();
            if (TextUtils.isEmpty(msg)) {
                msg = getString(R.string.networkError);
            }
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            return;
        }
        matchPetBean = bean;
        MatchPetBean.DataBean data = bean.getData();
        List<MatchPetBean.DataBean.MlistBean> list = data.getMlist();
        if (list == null) {
            // A null list is treated as empty, so PopViewUtil always gets a list.
            list = new ArrayList<>();
        }
        // An empty list still shows the match view with the pet's names, after the no-match toast.
        if (list.size() == 0) {
            Toast.makeText(this, R.string.petMatchNone, Toast.LENGTH_SHORT).show();
        }
        matchContainer.removeAllViews();
        matchContainer.setVisibility(View.VISIBLE);
        PopViewUtil.match(this, matchContainer, data.getName(), data.getNative_name(), list, this);
    }

    /**
     * A tap on a matched user opens the chat with that user, carrying the match result.
     */
    @Override
    public void onClickListener(MatchPetBean.DataBean.MlistBean bean) {
        // matchPetBean is always set here, because this callback is registered only in showMatch
        // after it is assigned.
        String matchJson = new Gson().toJson(matchPetBean.getData());
        // Opens the chat with the tapped user's username and the common P2P customization, passing
        // the match JSON first.
        MyP2PMessageActivity.start(matchJson, this, bean.getUsername(),
                NimUIKitImpl.commonP2PSessionCustomization, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A photo not yet taken is dropped, so the button works again on return.
        if (isTakePhoto) {
            isTakePhoto = false;
            isMatching = false;
        }
        // Also locks the camera again and restarts its preview if a clip was still recording.
        stopRecord();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending stop, so it cannot run on a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        if (cameraPreview != null) {
            // Skipped when the permissions were refused and the preview never existed.
            cameraPreview.releaseCamera();
        }
    }
}
