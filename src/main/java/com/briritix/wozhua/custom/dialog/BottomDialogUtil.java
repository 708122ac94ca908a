/*
 * Shows a bottom sheet as wide as the screen and two thirds of its height, holding a post's
 * comment count, a close button and a bar that opens a ReplayComPopWindow for replying. The
 * constructor inflates and sizes the layout, creates the popup, looks up the views and wires the
 * listeners, so all of it is ready before show. show stores the post and its position, resets the
 * paging fields and fills in the count. The stored post is what the bar passes to the popup.
 */
package com.briritix.wozhua.custom.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.briritix.wozhua.R;
import com.briritix.wozhua.bean.PostListBean;
import com.briritix.wozhua.util.MBitmapUtil;

public class BottomDialogUtil {

    private BottomSheetDialog bottomSheetDialog;
    private View rootView;
    private ImageView closeImg;
    private TextView commentCountTv;
    private RelativeLayout bottomContainer;
    private ReplayComPopWindow commentPopWindow;

    private ListView commentListView;
    private Activity activity;
    /**
     * show resets page to 1 and pageSize to 20.
     */
    private int page,pageSize,position,userId;
    private PostListBean.DataBean.ListBean videoBean;
    private boolean isLoadAll;
    private static final int LOAD_COUNT = 2;
    private SmartRefreshLayout smartRefreshLayout;

    public boolean isShowing() {
        return bottomSheetDialog.isShowing();
    }


    public BottomDialogUtil(Activity activity) {
        this.activity = activity;
        rootView = View.inflate(activity, R.layout.bottom_comment_dialog_layout, null);
        bottomSheetDialog = new BottomSheetDialog(activity, R.style.BottomDialog);
        bottomSheetDialog.setContentView(rootView);
        bottomSheetDialog.setCanceledOnTouchOutside(true);
        // The inflated view has no layout params while it has no parent; it gets them once
        // setContentView places it in the sheet, so this line must follow that call.
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        layoutParams.width = activity.getResources().getDisplayMetrics().widthPixels;
        // Integer arithmetic: if getDefaultScreenWH returns a y of 2340, the sheet is 1560 pixels
        // high.
        layoutParams.height = MBitmapUtil.getDefaultScreenWH(activity).y * 2 / 3;
        rootView.setLayoutParams(layoutParams);
        bottomSheetDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        commentPopWindow = new ReplayComPopWindow(activity);
        // INPUT_METHOD_NEEDED lets the keyboard open for the popup, and ADJUST_RESIZE makes the
        // popup resize to the space left above the keyboard.
        commentPopWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        commentPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initView(rootView);
        setListener();
    }

    private void initView(View rootView){
        commentCountTv = rootView.findViewById(R.id.commentCount);
        closeImg = rootView.findViewById(R.id.closeImg);
        bottomContainer = rootView.findViewById(R.id.bottomContainer);
        commentListView = rootView.findViewById(R.id.commentListView);
        commentListView.setVerticalScrollBarEnabled(false);
        View emptyView = View.inflate(activity, R.layout.comment_empty_view, null);
        commentListView.setEmptyView(emptyView);
        smartRefreshLayout = rootView.findViewById(R.id.commentRefresh);
    }

    private void setListener(){
        closeImg.setOnClickListener(view -> {
            bottomSheetDialog.dismiss();
        });

        bottomContainer.setOnClickListener(view -> {
            // Passes the post stored by the latest show call; before any show it is null.
            showPopWindow(0, videoBean);
        });

        // On dismiss, the popup's backgroundAlpha is called with 1.0f, full opacity.
        commentPopWindow.setOnDismissListener(() -> {
            commentPopWindow.backgroundAlpha(activity, 1.0f);
        });
    }

    private void showPopWindow(int position,PostListBean.DataBean.ListBean videoBean) {
        if(commentPopWindow == null){
            commentPopWindow = new ReplayComPopWindow(activity);
        }
        // show and setInfo run before the popup is placed at the bottom centre of the window that
        // holds bottomContainer.
        commentPopWindow.show();
        commentPopWindow.setInfo(videoBean);
        commentPopWindow.showAtLocation(bottomContainer, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    public void show(final int position, final PostListBean.DataBean.ListBean videoBean) {
        this.videoBean = videoBean;
        this.position = position;
        this.page = 1;
        pageSize = 20;
        isLoadAll = false;
        bottomSheetDialog.show();
        setData(videoBean);
    }

    private void setData(final PostListBean.DataBean.ListBean bean){
        setCommentTv(bean.getReply());
    }

    private void setCommentTv(int count){
        // A count of 0 shows the no-comments text; a count of 12 shows "12 条评论".
        if(count == 0){
            commentCountTv.setText("暂无评论");
        }else{
            commentCountTv.setText(count + " 条评论");
        }
    }
}
