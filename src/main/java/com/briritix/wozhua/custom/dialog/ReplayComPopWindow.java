/*
 * Shows a reply composer popup for replying to a post or to one of its comments. It posts plain
 * text replies itself and hands longer edits and picture or video replies to
 * `PostCommentActivity`. `setInfo` picks the mode and must run before `show()`. The first `show()`
 * inflates the layout, reads the login token and wires the listeners; every `show()` refreshes the
 * hint and quoted comment, dims the host activity and focuses the input. Text replies go through
 * `RetrofitTopicManager.replayPost`, with a `LoadingCallBack` spanning the request and an
 * `EventBus` message on success. Picker results come back through the host activity, which must
 * forward them to `onActivityResult`.
 */
package com.briritix.wozhua.custom.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.common.media.imagepicker.ImagePickerLauncher;
import com.netease.nim.uikit.common.media.imagepicker.option.DefaultImagePickerOption;
import com.netease.nim.uikit.common.media.imagepicker.option.ImagePickerOption;
import com.netease.nim.uikit.common.media.model.GLImage;
import com.netease.nim.uikit.custom.bean.EventMessage;
import com.briritix.wozhua.R;
import com.briritix.wozhua.activity.PostCommentActivity;
import com.briritix.wozhua.bean.PostCommentBean;
import com.briritix.wozhua.bean.PostListBean;
import com.briritix.wozhua.bean.ReplayCommentBean;
import com.briritix.wozhua.bean.UserInfoBean;
import com.briritix.wozhua.request.RetrofitCallBackSin;
import com.briritix.wozhua.request.RetrofitTopicManager;
import com.briritix.wozhua.util.SpUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 回复帖子或者回复评论popwindow
 */

public class ReplayComPopWindow extends PopupWindow implements View.OnClickListener, TextWatcher {
    private static final int REPLAY_POST = 1;//回复帖子
    private static final int REPLAY_COMMENT = 2;//回复评论

    /**
     * Request code for the expand hand-off. `onActivityResult` here handles only the picture and
     * video codes, so a result under this code is ignored.
     */
    private static final int SKIP_TO_POST_COMMENT_AY = 100;
    /**
     * These two codes are used both for the album picker and for the `PostCommentActivity`
     * launched from its result.
     */
    private static final int REQUEST_PICTURE = 101;
    private static final int REQUEST_VIDEO = 102;

    private Context context;
    private View rootView;

    private TextView parCommentTv;
    private TextView postTv;
    private ImageView expandImg;
    private EditText editText;
    /**
     * Login token, read once from `SpUtil` when the view is first built. It stays null without a
     * stored non-empty token, and then `post()` refuses to send.
     */
    private String sessionId;
    private PostCommentBean.DataBean commentBean;
    private PostListBean.DataBean.ListBean listBean;
    private TextView pictureTv;
    private TextView videoTv;
    private LoadingCallBack loadingCallBack;
    private String editHint;   //输入框hint文字
    /**
     * Stays 0 until a `setInfo` call. With 0, `setData` leaves the hint empty and `parCommentTv`
     * untouched, and `post()` targets `listBean`.
     */
    private int type;  //弹窗类型


    /**
     * `context` is cast to `Activity` for window alpha, starting activities and `setResult`, so
     * the caller must pass an `Activity`.
     */
    public ReplayComPopWindow(Context context) {
        super(context);
        this.context = context;
    }

    //回复帖子
    public void setInfo(PostListBean.DataBean.ListBean listBean) {
        type = REPLAY_POST;
        this.listBean = listBean;
    }

    //回复评论
    public void setInfo(PostCommentBean.DataBean commentBean, PostListBean.DataBean.ListBean listBean) {
        type = REPLAY_COMMENT;
        this.commentBean = commentBean;
        this.listBean = listBean;
    }

    public void setLoadingCallBack(LoadingCallBack callBack) {
        loadingCallBack = callBack;
    }

    public void show() {

        if (isShowing()) {
            return;
        }
        // `rootView` marks the one-time build. `setListener` must follow `initView` because it
        // uses the views found there, and the token from `initSessionId` is not re-read on later
        // shows.
        if (rootView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(R.layout.replay_comment_layout, null);
            initSessionId();
            initView();
            initPopWindow();
            setListener();
        }
        // Runs on every show, so a `setInfo` call between shows updates the quote and hint.
        setData();
        setBackground();
        // The popup is made focusable in `initPopWindow`, which lets the `EditText` that takes
        // focus here receive key input.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    private void showSoft(final EditText editText) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
            }
        }, 0);
    }

    private void initSessionId() {
        UserInfoBean.DataBean userInfo = SpUtil.getInstance(context).getUserInfo();
        if (userInfo != null) {
            String my_token = userInfo.getMy_token();
            if (!TextUtils.isEmpty(my_token)) {
                sessionId = my_token;
            }
        }
    }

    private void initView() {
        parCommentTv = rootView.findViewById(R.id.parCommentTv);
        postTv = rootView.findViewById(R.id.postTv);
        expandImg = rootView.findViewById(R.id.expandImg);
        editText = rootView.findViewById(R.id.writeComEdt);
        pictureTv = rootView.findViewById(R.id.pictureTv);
        videoTv = rootView.findViewById(R.id.videoTv);
    }

    private void setData() {
        // Reset first so that switching from comment mode to post mode does not keep the old hint.
        editHint = "";
        if (type == REPLAY_POST) {
            parCommentTv.setVisibility(View.GONE);
            editHint = context.getResources().getString(R.string.inputWords);
        } else if (type == REPLAY_COMMENT) {
            String nickName = commentBean.getNickname();
            String content = commentBean.getContent();
            // For example, with nickname cat and content hi, the quote reads the `replayComment`
            // string followed by [cat]: hi, and the hint below stops after [cat].
            String parComment = context.getResources().getString(R.string.replayComment) + "[" + nickName + "]: " + content;
            parCommentTv.setVisibility(View.VISIBLE);
            parCommentTv.setText(parComment);
            editHint = context.getResources().getString(R.string.replayComment) + "[" + nickName + "]";
        }
        editText.setHint(editHint);
    }

    private void setListener() {
        postTv.setOnClickListener(this);
        expandImg.setOnClickListener(this);
        pictureTv.setOnClickListener(this);
        videoTv.setOnClickListener(this);
        editText.addTextChangedListener(this);
    }

    private void initPopWindow() {
        setContentView(rootView);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.mypopwindow_anim_style);
    }

    private void setBackground() {
        ColorDrawable dw = new ColorDrawable(0xffffff);
        setBackgroundDrawable(dw);
        backgroundAlpha((Activity) context, 0.5f);
    }

    public void backgroundAlpha(Activity activity, float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }


    @Override
    public void onClick(View v) {
        // One handler serves all four views, told apart by id; text changes in the `EditText` go
        // to the `TextWatcher` methods instead.
        switch (v.getId()) {
            case R.id.expandImg://展开
                Intent intent = new Intent(context, PostCommentActivity.class);
                intent.putExtra("type", PostCommentActivity.EXPAND_TYPE);
                // The typed text and the post travel in the intent, so the full editor starts from
                // what was written here.
                intent.putExtra("text", editText.getText().toString());
                intent.putExtra("listBean", listBean);
                buildExtra(intent);
                ((Activity) context).startActivityForResult(intent, SKIP_TO_POST_COMMENT_AY);
                break;
            case R.id.postTv:
                // Empty text does nothing; whitespace counts as text and is posted.
                if (!TextUtils.isEmpty(editText.getText().toString())) {
                    post();
                }
                break;
            case R.id.pictureTv:
                // Opens the album picker with the camera allowed and up to nine images; the
                // selection returns to the host activity under `REQUEST_PICTURE`.
                ImagePickerOption option = DefaultImagePickerOption.getInstance()
                        .setShowCamera(true)
                        .setPickType(ImagePickerOption.PickType.Image)  // 设置选取类型
                        .setMultiMode(true)
                        .setSelectMax(9);

                ImagePickerLauncher.selectAlbum((Activity) context, REQUEST_PICTURE, option, 0);

                break;
            case R.id.videoTv:
                // Allows a single video with no camera under the `all_videos` title; the result
                // returns under `REQUEST_VIDEO`.
                ImagePickerOption videoOption = DefaultImagePickerOption.getInstance()
                        .setShowCamera(false)
                        .setPickType(ImagePickerOption.PickType.Video)  // 设置选取类型
                        .setMultiMode(false)
                        .setSelectMax(1)
                        .setTitle(context.getResources().getString(R.string.all_videos));

                ImagePickerLauncher.selectAlbum((Activity) context, REQUEST_VIDEO, videoOption, 0);

                break;
        }
    }


    /**
     * Adds nothing for a post reply. For a comment reply it adds the comment id and a quote line
     * ending in a media note. One image gives `picCom`, two or more give `morePicCom`, and an
     * empty or null list gives nothing. A video comment gets `videoCom` only when its URL is
     * non-empty and differs from the one compared below.
     */
    private void buildExtra(Intent intent) {
        if (type == REPLAY_COMMENT) {
            intent.putExtra("isReplayComment", true);
            intent.putExtra("replayId", commentBean.getId());  //这条评论的ID
            String nickName = commentBean.getNickname();
            String content = commentBean.getContent();
            String medium = "";
            // `getType` is dereferenced without a check, so a comment bean passed here must carry
            // a type.
            if (commentBean.getType().equals("image")) {
                if (commentBean.getImage_list() != null && commentBean.getImage_list().size() > 0) {
                    if (commentBean.getImage_list().size() == 1) {
                        medium = context.getResources().getString(R.string.picCom);
                    } else {
                        medium = context.getResources().getString(R.string.morePicCom);
                    }
                }
            } else if (commentBean.getType().equals("video")) {
                if (!TextUtils.isEmpty(commentBean.getVideo_url()) && !commentBean.getVideo_url().equals("http://bbs.example")) {
                    medium = context.getResources().getString(R.string.videoCom);
                }
            }
            String parComment = context.getResources().getString(R.string.replayComment) + "[" + nickName + "]: " + content + medium;
            intent.putExtra("commentContent", parComment);
        }
    }

    //发表回复
    private void post() {
        // Without a token the request is not sent, the loading callback is not started, and only
        // the failure toast appears.
        if (TextUtils.isEmpty(sessionId)) {
            Toast.makeText(context, R.string.postFailure, Toast.LENGTH_SHORT).show();
            return;
        }
        // `loadingCallBack` must be set before posting; the response callback dismisses it after
        // both success and failure.
        loadingCallBack.startLoading("Uploading...");
        final String content = editText.getText().toString();

        // The target id is the comment's id for a comment reply and the post's id otherwise. The
        // place id always comes from `listBean`, so `listBean` is needed in both modes.
        String replayCommentId;
        //判断是回复帖子还是回复评论
        if (type == REPLAY_COMMENT) { //评论的评论
            replayCommentId = commentBean.getId();
        } else {  //回复帖子
            replayCommentId = listBean.getId();
        }
        final String id = replayCommentId;  //用于返回给EventBus
        // Only the session, target id, place id and typed text vary between calls; every other
        // argument is fixed here.
        RetrofitTopicManager.getInstance().replayPost(context, sessionId, replayCommentId,
                listBean.getPlace_id(), "", content, "image",
                null, null, null,
                0, 0, new RetrofitCallBackSin<ReplayCommentBean>() {
                    @Override
                    public void onResponse(ReplayCommentBean bean, Throwable throwable) {
                        // Success requires a non-null bean with code 0; anything else, including a
                        // null bean, shows the failure toast.
                        if (bean != null && bean.getCode() == 0) {
                            // Clearing the text fires `afterTextChanged`, which returns the post
                            // button to its unchecked background before the popup closes.
                            editText.setText("");
                            ReplayComPopWindow.this.dismiss();
                            Toast.makeText(context, R.string.postSuccess, Toast.LENGTH_SHORT).show();

                            if (bean.getData() != null) {
                                int replayNum = bean.getData().getReply();
                                // The event carries the new reply count and the replied-to id,
                                // which was captured in `id` before the request.
                                EventBus.getDefault().post(new EventMessage(9, replayNum, id));
                            }
                            ((Activity) context).setResult(Activity.RESULT_OK);
                        } else {
                            Toast.makeText(context, R.string.postFailure, Toast.LENGTH_SHORT).show();
                        }
                        loadingCallBack.dismiss();
                    }
                });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The post button's background follows whether there is text, and an empty field gets
        // `editHint` reapplied.
        if (s.length() == 0) {
            postTv.setBackgroundResource(R.drawable.post_uncheck_bg);
            editText.setHint(editHint);
        } else {
            postTv.setBackgroundResource(R.drawable.post_check_bg);
        }
    }

    /**
     * The host activity must call this with its result intent and request code. For the two
     * handled codes `data` is read without a null check, so it must be non-null; other codes are
     * ignored.
     */
    public void onActivityResult(Intent data, int requestCode) {
        switch (requestCode) {
            case REQUEST_PICTURE: {
                // Pictures come back as a list under `extra_result_items`; a null list skips the
                // hand-off.
                ArrayList<GLImage> images = (ArrayList<GLImage>) data.getSerializableExtra("extra_result_items");
                if (images != null) {
                    Intent intent = new Intent(context, PostCommentActivity.class);
                    intent.putExtra("listBean", listBean);
                    intent.putExtra("type", PostCommentActivity.PICTURE_TYPE);
                    intent.putExtra("pictures", images);
                    intent.putExtra("text", editText.getText().toString());
                    buildExtra(intent);
                    ((Activity) context).startActivityForResult(intent, REQUEST_PICTURE);
                }
                break;
            }
            case REQUEST_VIDEO: {
                // For video the same key holds a single `GLImage`, and only its path is forwarded.
                GLImage image = (GLImage) data.getSerializableExtra("extra_result_items");
                if (image != null) {
                    String path = image.getPath();
                    Intent intent = new Intent(context, PostCommentActivity.class);
                    intent.putExtra("listBean", listBean);
                    intent.putExtra("type", PostCommentActivity.VIDEO_TYPE);
                    intent.putExtra("video_path", path);
                    intent.putExtra("text", editText.getText().toString());
                    buildExtra(intent);
                    ((Activity) context).startActivityForResult(intent, REQUEST_VIDEO);
                }
                break;
            }
        }
    }

    //loading接口
    public interface LoadingCallBack {
        /**
         * `startLoading` is called just before the request is sent, and `dismiss` once the
         * response arrives.
         */
        void startLoading(String text);

        void dismiss();
    }
}
