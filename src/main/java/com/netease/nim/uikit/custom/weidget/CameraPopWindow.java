/*
 * Bottom-anchored popup with two choices, photo and video, plus a cancel button. Labels depend on
 * a type value: 1 means picking from the gallery and 2 means capturing with the camera. The
 * content view is inflated lazily on the first show and reused afterwards, and resetName relabels
 * it on every show. Each choice forwards the current type to CameraSelectInterface before
 * dismissing, so one callback pair serves both modes. The context passed in must be an Activity,
 * because show casts it to anchor on the decor view.
 */
package com.netease.nim.uikit.custom.weidget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.nim.uikit.R;

public class CameraPopWindow extends PopupWindow {
    private Context context;
    private View rootView;
    private TextView takePhotoTv,takeVideoTv;
    private CameraPopWindow.CameraSelectInterface cameraSelectInterface;
    private int type;

    public CameraPopWindow(Context context) {
        super(context);
        this.context = context;
    }

    /** 1为选择图片/视频,2是拍照/拍视频 */
    public void setType(int type) {
        this.type = type;
    }

    public void setCameraSelectInterface(CameraSelectInterface cameraSelectInterface) {
        this.cameraSelectInterface = cameraSelectInterface;
    }

    /**
     * A second call while the popup is visible does nothing. rootView doubles as the flag that
     * inflation and popup setup have already run.
     */
    public void show(){
        if (!isShowing()) {
            if (rootView == null) {
                initView();
                initPopWindow();
            }
            // Labels are refreshed on every show, because setType may have changed between shows.
            resetName(type);
            setBackground();
            showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }

    }

    // 初始化控件并监听事件
    private void initView() {
        rootView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.camera_dialog_layout, null);

        TextView cancelTv = rootView.findViewById(R.id.cancelTv);
        takePhotoTv = rootView.findViewById(R.id.takePhotoTv);
        takeVideoTv = rootView.findViewById(R.id.videoTv);



        // Cancel only dismisses. Neither callback runs.
        cancelTv.setOnClickListener(view -> CameraPopWindow.this.dismiss());

        takePhotoTv.setOnClickListener(view -> {
            if (cameraSelectInterface != null){
                // The callback runs before dismiss, and it gets the type in effect when the item
                // is tapped.
                cameraSelectInterface.clickTakePhoto(type);
            }
            dismiss();
        });

        takeVideoTv.setOnClickListener(view -> {
            if (cameraSelectInterface != null){
                cameraSelectInterface.clickTakeVideo(type);
            }
            dismiss();
        });


    }

    /** 1为选择图片/视频,2是拍照/拍视频 */
    private void resetName(int type){
        // Any type other than 1 or 2 leaves the labels as they were. Before the first relabel,
        // that means the texts from the layout.
        if (type == 1){
            if (takePhotoTv != null){
                takePhotoTv.setText("图片");
            }

            if (takeVideoTv != null){
                takeVideoTv.setText("视频");
            }

            return;
        }

        if (type == 2){
            if (takePhotoTv != null){
                takePhotoTv.setText("拍照");
            }

            if (takeVideoTv != null){
                takeVideoTv.setText("拍视频");
            }

            return;
        }

    }


    // 初始化PopWindow
    private void initPopWindow() {
        // Focusable together with outside-touchable lets a tap outside the popup or the back key
        // close it.
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // 设置弹出和退出动画
        setAnimationStyle(R.style.mypopwindow_anim_style);

    }

    // 设置背景
    private void setBackground() {
        // The color has a zero alpha byte, so the background drawable is fully transparent.
        ColorDrawable dw = new ColorDrawable(0xffffff);
        setBackgroundDrawable(dw);
    }

    // 设置背景透明度
    public void backgroundAlpha(Activity activity, float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }


    public interface CameraSelectInterface{
        void clickTakePhoto(int type);
        void clickTakeVideo(int type);
    }
}
