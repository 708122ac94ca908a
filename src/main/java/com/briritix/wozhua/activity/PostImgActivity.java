/*
 * Lets a user compose an image post: a title, a topic picked on another screen, and a rich-text
 * body that mixes text blocks with up to nine images. Picker results come back through
 * onActivityResult and are inserted into the editor as image spans scaled to the screen width.
 * Posting runs as a chain: post checks the stored token, processFirstImg runs the label detector
 * on the first image, postImagePost flattens the editor and uploads each image on a worker thread,
 * and postRequest sends the result. The fields count, imageCount, imgWHList and waterBitmap carry
 * state between these steps.
 */
package com.briritix.wozhua.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.netease.nim.uikit.common.media.imagepicker.ImagePickerLauncher;
import com.netease.nim.uikit.common.media.imagepicker.option.DefaultImagePickerOption;
import com.netease.nim.uikit.common.media.imagepicker.option.ImagePickerOption;
import com.netease.nim.uikit.common.media.model.GLImage;
import com.netease.nim.uikit.custom.FirebaseDetector;
import com.briritix.wozhua.R;
import com.briritix.wozhua.bean.MIBlockImageSpanObject;
import com.briritix.wozhua.bean.NormalPostBean;
import com.briritix.wozhua.bean.UserInfoBean;
import com.briritix.wozhua.custom.dialog.MDialog;
import com.briritix.wozhua.custom.widget.ThinTextView;
import com.briritix.wozhua.oss.OssService;
import com.briritix.wozhua.request.RetrofitCallBackSin;
import com.briritix.wozhua.request.RetrofitTopicManager;
import com.briritix.wozhua.util.ImageUtil;
import com.briritix.wozhua.util.MBitmapUtil;
import com.briritix.wozhua.util.PermissionUtils;
import com.briritix.wozhua.util.SpUtil;
import com.briritix.wozhua.util.StatusBar;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yuruiyin.richeditor.RichEditText;
import com.yuruiyin.richeditor.callback.OnImageClickListener;
import com.yuruiyin.richeditor.model.BlockImageSpanVm;
import com.yuruiyin.richeditor.model.RichEditorBlock;
import com.yuruiyin.richeditor.span.BlockImageSpan;
import com.yuruiyin.richeditor.utils.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class PostImgActivity extends BaseActivity implements View.OnClickListener {
    private TextView cancelTv;
    private TextView chooseTv, fitTv;
    private ImageView rightImg;
    private TextView postTv;
    private RelativeLayout topicContainer;
    private EditText titleEdt;
    private RichEditText richEditText;
    private TextView selectImgTv;

    private int screenWidth;
    /**
     * Number of images in the editor. selectImage raises it, never past 9, and deleting an image
     * through its tap dialog lowers it by one.
     */
    private int count = 0;
    /**
     * Topic id returned by SelectTopicActivity. The post button refuses to post while it is empty.
     */
    private String place_id;

    /**
     * Watermark image that initWaterMask rebuilds for each image just before getContent draws it
     * on.
     */
    private Bitmap waterBitmap;
    private ThinTextView waterTv;
    private FirebaseDetector detector;
    /**
     * Number of image entries built by the last getContent call. The upload loop compares its
     * successful uploads against it.
     */
    private int imageCount = 0;
    /**
     * Bitmap width and height of each image, in the same order as the image entries, sent
     * alongside the content.
     */
    private List<Pair<Integer, Integer>> imgWHList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBar.setWindowStatusTransparent(this);
        setContentView(R.layout.activity_post_img);
        // Views and listeners are set up only after storage access is granted. On refusal the
        // screen closes, and the app settings page opens first when the user has denied the
        // permission for good.
        PermissionUtils.applicationPermissions(this, new PermissionUtils.PermissionListener() {
            @Override
            public void onSuccess(Context context) {
                initScreenWidth();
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

    private void initScreenWidth() {
        Display display = getWindowManager().getDefaultDisplay();
        Point p = new Point();
        // getRealSize includes the system bars, so screenWidth is the full physical width, used as
        // the display width of every inserted image.
        display.getRealSize(p);
        screenWidth = p.x;
    }

    private void initView() {
        // The labeler opened here is closed in onDestroy.
        detector = FirebaseDetector.getInstance(this);
        detector.openLabeler();
        cancelTv = findViewById(R.id.cancelTv);
        postTv = findViewById(R.id.postTv);
        topicContainer = findViewById(R.id.topicContainer);
        chooseTv = findViewById(R.id.chooseTv);
        fitTv = findViewById(R.id.fitTv);
        rightImg = findViewById(R.id.rightImg);
        titleEdt = findViewById(R.id.titleEdt);
        titleEdt.setFocusable(true);
        titleEdt.setFocusableInTouchMode(true);
        titleEdt.requestFocus();
        richEditText = findViewById(R.id.richEditText);
        selectImgTv = findViewById(R.id.selectImgTv);
    }

    private void setListener() {
        cancelTv.setOnClickListener(this);
        topicContainer.setOnClickListener(this);
        postTv.setOnClickListener(this);
        selectImgTv.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation first. Only the confirm button passes the press on to the
        // default handling, which closes the screen.
        MDialog mDialog = new MDialog(this);
        mDialog.setTitle(getResources().getString(R.string.exitEdit));
        mDialog.setContent("");
        mDialog.setConfirmText(getResources().getString(R.string.exit));
        mDialog.setOnSelectListener(new MDialog.OnSelectListener() {
            @Override
            public void onClickYesListener() {
                mDialog.dismiss();
                PostImgActivity.super.onBackPressed();
            }

            @Override
            public void onClickNoListener() {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancelTv:
                // Same exit dialog as the back key, but confirming finishes the activity directly.
                MDialog mDialog = new MDialog(this);
                mDialog.setTitle(getResources().getString(R.string.exitEdit));
                mDialog.setContent("");
                mDialog.setConfirmText(getResources().getString(R.string.exit));
                mDialog.setOnSelectListener(new MDialog.OnSelectListener() {
                    @Override
                    public void onClickYesListener() {
                        PostImgActivity.this.finish();
                        mDialog.dismiss();
                    }

                    @Override
                    public void onClickNoListener() {
                        mDialog.dismiss();
                    }
                });
                mDialog.show();
                break;
            case R.id.postTv:
                // The title is checked before the topic, so when both are missing only the title
                // hint is shown.
                if (TextUtils.isEmpty(titleEdt.getText().toString()) || TextUtils.isEmpty(place_id)) {
                    if (TextUtils.isEmpty(titleEdt.getText().toString())) {
                        Toast.makeText(this, R.string.inputTitle, Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(place_id)) {
                        Toast.makeText(this, R.string.plSelectTopic, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    post();
                }
                break;
            case R.id.selectImgTv:
                // The picker allows nine images per pick no matter how many are already inserted.
                // selectImage trims the result to the slots that remain.
                ImagePickerOption option = DefaultImagePickerOption.getInstance()
                        .setShowCamera(true)
                        .setPickType(ImagePickerOption.PickType.Image)
                        .setMultiMode(true).setSelectMax(9);
                ImagePickerLauncher.selectAlbum(PostImgActivity.this, 100, option, 0);
                break;
            case R.id.topicContainer:
                Intent intent = new Intent(this, SelectTopicActivity.class);
                // Request code 102 sends the chosen topic to selectTopic.
                startActivityForResult(intent, 102);
                break;
        }
    }

    private void post() {
        Log.e("tag", "post");
        // A missing user record or an empty token stops the post with a failure toast before any
        // upload starts.
        UserInfoBean.DataBean userInfo = SpUtil.getInstance(this).getUserInfo();
        if (userInfo != null) {
            String my_token = userInfo.getMy_token();
            if (TextUtils.isEmpty(my_token)) {
                Toast.makeText(this, R.string.postFailure, Toast.LENGTH_SHORT).show();
                return;
            }
            //先检测首图再发布
            processFirstImg(my_token);
        } else {
            Toast.makeText(this, R.string.postFailure, Toast.LENGTH_SHORT).show();
        }
    }

    //上传图片并发布
    private void postImagePost(String labels, String my_token) {
        // Closes the loading dialog that processFirstImg opened before showing the upload
        // progress.
        endLoading();
        showLoading("Uploading...\n", false);
        // getContent decodes, watermarks and compresses every image, so it runs together with the
        // uploads off the main thread.
        new Thread(() -> {
            List<Pair<Integer, String>> contents = getContent();
            showLoading("Uploading...", false);
            if (contents != null && contents.size() > 0) {
                // A one-element array is used because the upload callback can only capture
                // effectively final locals. finalI exists for the same reason.
                int[] number = {0};
                for (int i = 0; i < contents.size(); i++) {
                    if (contents.get(i).first == 2) {
                        String path = contents.get(i).second;
                        int finalI = i;
                        OssService.getInstance(this).putImage(path, (success, url) -> {
                            if (success) {
                                number[0]++;
                                // The local path in this entry is replaced by the returned url, so
                                // the list that postRequest sends holds urls.
                                contents.set(finalI, new Pair<>(2, url));
                                String temp = number[0] + "/" + imageCount;
                                showLoading("Uploading...\n" + temp, false);
                            }
                        });
                    }
                }
                // putImage answers before it returns; a failed upload leaves its local path, so
                // nothing is sent.
                if (number[0] < imageCount) {
                    // Example: three images with two successful uploads give 2 < 3, so a failure
                    // toast is shown and no request is made.
                    runOnUiThread(() -> {
                        Toast.makeText(PostImgActivity.this, R.string.postFailure, Toast.LENGTH_SHORT).show();
                        endLoading();
                    });
                    return;
                }
            }
            // Also reached when the editor is empty. In that case contents is null and is sent as
            // it is.
            postRequest(labels, my_token, contents);
        }).start();
    }

    private void postRequest(String labels, String my_token, List<Pair<Integer, String>> contents) {
        // Sends the labels, token, topic id, current title, flattened content and per-image sizes.
        // The callback moves to the UI thread before it shows toasts or finishes the screen.
        RetrofitTopicManager.getInstance().addImagePost(labels, my_token, place_id, titleEdt.getText().toString(), contents, imgWHList, new RetrofitCallBackSin<NormalPostBean>() {
            @Override
            public void onResponse(NormalPostBean normalPostBean, Throwable t) {
                runOnUiThread(() -> {
                    // Only a non-null body with code 0 counts as success and closes the screen.
                    // The loading dialog is ended in both cases.
                    if (normalPostBean != null && normalPostBean.getCode() == 0) {
                        Toast.makeText(PostImgActivity.this, R.string.postSuccess, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(PostImgActivity.this, R.string.postFailure, Toast.LENGTH_SHORT).show();
                    }
                    endLoading();
                });
            }
        });
    }

    //检测首图 然后发布
    private void processFirstImg(String my_token) {
        // A block with a null type is handled as an image. Only the first such block goes to the
        // detector, whose callback continues with postImagePost, using the labels it returned as a
        // string or an empty string when there are none.
        showLoading("Uploading...", false);
        boolean hasImage = false;
        List<RichEditorBlock> content = richEditText.getContent();
        if (content != null) {
            for (int i = 0; i < content.size(); i++) {
                if (content.get(i).getBlockType() == null) {
                    RichEditorBlock block = content.get(i);
                    String path = ((MIBlockImageSpanObject) block.getBlockImageSpanObtainObject()).path();
                    detector.detector(path, (b, s) -> postImagePost(s != null && s.length() > 0 ? s.toString() : "", my_token));
                    hasImage = true;
                    break;
                }
            }
            if (!hasImage) {
                // Content without images is posted at once with no labels.
                postImagePost("", my_token);
            }
        }
    }

    private List<Pair<Integer, String>> getContent() {
        List<RichEditorBlock> content = richEditText.getContent();
        List<Pair<Integer, String>> pairList = new ArrayList<>();
        // Sizes and the image count are taken afresh on every attempt to post.
        imgWHList.clear();
        imageCount = 0;
        if (content != null && content.size() != 0) {
            // Entry types: 1 is text, 2 is an image path. The loop puts a text entry before every
            // image, the first included, so content that starts with an image needs no extra one.
            for (int i = 0; i < content.size(); i++) {
                //连续的文字块合并为一段文字
                String type = content.get(i).getBlockType();
                StringBuilder stringBuilder = new StringBuilder();
                // Consecutive text blocks are joined with newlines. The loop's own ++i skips past
                // them and leaves i on the first non-text block or past the end.
                while (type != null && type.equals("block_normal_text")) {
                    stringBuilder.append(content.get(i).getText());
                    stringBuilder.append("\n");
                    if (++i < content.size()) {
                        type = content.get(i).getBlockType();
                    } else {
                        break;
                    }
                }
                if (stringBuilder.length() > 0) {
                    // Drops the trailing newline. Example: blocks A, B, image X, C give
                    // (1,"A\nB"), (2,X), (1,"C"); two adjacent images get an empty text entry
                    // between them.
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                }
                pairList.add(new Pair(1, stringBuilder.toString()));
                if (i < content.size()) {
                    Bitmap bitmap = ((MIBlockImageSpanObject) content.get(i).getBlockImageSpanObtainObject()).getBitmap();
                    String path = ((MIBlockImageSpanObject) content.get(i).getBlockImageSpanObtainObject()).path();
                    // Sizes come from the rotated bitmap kept in the span, not from the scaled
                    // display size chosen in selectImage.
                    imgWHList.add(new Pair<>(bitmap.getWidth(), bitmap.getHeight()));
                    // GIFs keep their source path and get no watermark. Other images get the
                    // watermark at the bottom right, inset by half its height, and are compressed
                    // into the external cache; the path of that file replaces the source path.
                    if (!path.endsWith(".gif")) {
                        initWaterMask(bitmap);
                        Bitmap markedBitmap = ImageUtil.createWaterMaskRightBottomPx(this, bitmap, waterBitmap, waterBitmap.getHeight() / 2, waterBitmap.getHeight() / 2);
                        path = MBitmapUtil.compressImage(MBitmapUtil.getExternalCachePath(this), markedBitmap, 500).getAbsolutePath();
                    }
                    pairList.add(new Pair(2, path));
                    imageCount++;
                } else {
                    break;
                }
            }
            // Adds a closing text entry when the last block is an image. Example: a lone image
            // gives (1,""), (2,X), (1,"").
            if (content.get(content.size() - 1).getBlockType() == null || !content.get(content.size() - 1).getBlockType().equals("block_normal_text")) {
                pairList.add(new Pair(1, ""));
            }
            return pairList;
        } else {
            return null;
        }
    }

    private void initWaterMask(Bitmap bitmap) {
        // The text view is built once and reused. Only its text size changes from image to image.
        if (waterTv == null) {
            waterTv = new ThinTextView(this);
            waterTv.setBackgroundColor(getResources().getColor(R.color.stroke_color));
            waterTv.setTextColor(Color.WHITE);
            waterTv.setText("DemoApp");
        }
        //水印文字大小随图片宽度缩放
        if (bitmap.getWidth() < 120) {
            waterTv.setTextSize(1);
        } else {
            waterTv.setTextSize((float) (bitmap.getWidth() / 120.0));
        }
        // getContent reads waterBitmap right after this call, so this must run first for every
        // image.
        waterBitmap = ImageUtil.convertTextViewToBitmap(waterTv);
    }

    //返回结果处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that carry no data are ignored for both request codes.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 100://图片选择
                selectImage(data);
                break;
            case 102://话题选择
                selectTopic(data);
                break;
            default:
                break;
        }
    }

    private void selectImage(Intent data) {
        // The toast alone does not stop the method. At a count of 9, num below becomes 0 and
        // nothing is inserted.
        if (count >= 9) {
            Toast.makeText(this, getString(R.string.choose_max_num, 9), Toast.LENGTH_SHORT).show();
        }
        ArrayList<GLImage> images = (ArrayList<GLImage>) data.getSerializableExtra("extra_result_items");
        if (images == null) {
            return;
        }
        // Example: with 7 images already in the editor and 4 picked, num is 2, count becomes 9,
        // and only the first two picks are used.
        int num = 9 - count;
        if (images.size() < num) {
            num = images.size();
        }
        count += num;
        for (int i = 0; i < num; i++) {
            String realPath = images.get(i).getPath();
            String fileType = FileUtil.getFileType(realPath);
            if (fileType == "static_image" || fileType == "gif") {
                Bitmap bitmap = BitmapFactory.decodeFile(realPath);
                int originalWidth = bitmap.getWidth();
                int originalHeight = bitmap.getHeight();
                int newWidth = screenWidth;
                // Display height keeps the aspect ratio at screen width: a 2000x1500 image on a
                // 1080-wide screen gives 1500 / (2000 / 1080.0) = 810.
                int newHeight = (int) (originalHeight / (originalWidth * 1.0 / screenWidth));
                Bitmap finalBitmap = com.netease.nim.uikit.common.util.media.ImageUtil.rotateBitmapInNeeded(realPath, bitmap);
                // The span object holds the rotated bitmap and the source path. processFirstImg
                // and getContent read both of them through it.
                doAddBlockImageSpan(finalBitmap, newWidth, newHeight, new MIBlockImageSpanObject() {
                    @Override
                    public String getType() {
                        return null;
                    }

                    @Override
                    public Bitmap getBitmap() {
                        return finalBitmap;
                    }

                    @Override
                    public String path() {
                        return realPath;
                    }
                }, false);
            }
        }
    }

    private void selectTopic(Intent data) {
        String title = data.getStringExtra("name");
        // Setting place_id here makes posting possible. The hint arrow and hint text are hidden
        // and the chosen topic name is shown in their place.
        place_id = data.getStringExtra("id");
        rightImg.setVisibility(View.GONE);
        fitTv.setVisibility(View.GONE);
        chooseTv.setText(title);
        chooseTv.setTextColor(getResources().getColor(R.color.finishTextColor));
    }

    /**
     * 添加图片到block图片
     *
     * @param bitmap       原始图片数据
     * @param newWidth     显示宽度
     * @param newHeight    显示高度
     * @param spanObject   block 图片数据实体对象
     * @param isFromDraft：是否从草稿箱来
     */
    private void doAddBlockImageSpan(final Bitmap bitmap, int newWidth, int newHeight,
                                     MIBlockImageSpanObject spanObject, boolean isFromDraft) {
        BlockImageSpanVm blockImageSpanVm = new BlockImageSpanVm<>(spanObject, newWidth, newHeight);
        blockImageSpanVm.setFromDraft(isFromDraft);
        // Tapping an inserted image asks whether to delete it. Confirming removes the span and
        // frees one of the nine slots in count.
        richEditText.insertBlockImage(bitmap, blockImageSpanVm, new OnImageClickListener() {
            @Override
            public void onClick(BlockImageSpan blockImageSpan) {
                MDialog mDialog = new MDialog(PostImgActivity.this);
                mDialog.setTitle(getResources().getString(R.string.delete) + " ?");
                mDialog.setOnSelectListener(new MDialog.OnSelectListener() {
                    @Override
                    public void onClickYesListener() {
                        richEditText.getRichUtils().removeBlockImageSpan(blockImageSpan);
                        count--;
                        mDialog.dismiss();
                    }

                    @Override
                    public void onClickNoListener() {
                        mDialog.dismiss();
                    }
                });
                mDialog.show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // detector is assigned only after storage access is granted, so it is still null when the
        // screen closes after a refusal.
        if (detector != null) {
            detector.closeLabeler();
        }
    }
}
