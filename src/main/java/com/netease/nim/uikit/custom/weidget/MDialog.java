/*
 * Title-less confirm dialog with a title, a message and cancel/confirm buttons. Text supplied
 * through setTitle and setContent is held in fields and copied into the views in onCreate. Because
 * onCreate runs only on the first show, later setter calls do not change views already shown. The
 * buttons only forward clicks to OnSelectListener and do not dismiss the dialog themselves, so the
 * listener is responsible for closing it.
 */
package com.netease.nim.uikit.custom.weidget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.netease.nim.uikit.R;

public class MDialog extends Dialog {
    private Context mContext;
    private String title, content, cancel, confirm;

    private TextView titleTv, contentTv, cancelTv, confirmTv;
    private OnSelectListener onSelectListener;

    public MDialog(Context context) {
        super(context);
        this.mContext = context;
    }
    public MDialog(Context context, int theme) {
        super(context,theme);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must come before setContentView, or the platform rejects it.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_layout);

        init();

        // Null fields leave the layout's default text in place. cancel and confirm are only ever
        // null here.
        if (title != null){
            titleTv.setText(title);
        }

        if (content != null){
            contentTv.setText(content);
        }

        if (cancel != null){
            cancelTv.setText(cancel);
        }

        if (confirm != null){
            confirmTv.setText(confirm);
        }

        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, clicks on either button do nothing and the dialog stays
                // open.
                if (onSelectListener == null){
                    return;
                }
                onSelectListener.onClickYesListener();
            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSelectListener == null){
                    return;
                }
                onSelectListener.onClickNoListener();
            }
        });

    }

    private void init(){
        titleTv = findViewById(R.id.titleTv);
        contentTv = findViewById(R.id.contentTv);
        cancelTv = findViewById(R.id.cancelTv);
        confirmTv = findViewById(R.id.confirmTv);
    }

    private void setSize() {
        Window dialogWindow = this.getWindow();
        WindowManager m = dialogWindow.getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
        int displayWidth = d.getWidth();
        int displayHeight = d.getHeight();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // For example, a 1080 px wide display gives a width of 810 px, and the window's y is set
        // to half the display height.
        lp.width = displayWidth * 3 / 4; // 宽度为屏幕宽度的3 / 4
        lp.y = displayHeight/2;
        dialogWindow.setAttributes(lp);//也可以修改其他属性，
    }


    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    /**
     * This overloads Dialog.setTitle rather than overriding it, so it only fills titleTv. Null or
     * empty input becomes "", which blanks the view instead of keeping the layout text.
     */
    public void setTitle(String title) {
        if (TextUtils.isEmpty(title)){
            title = "";
        }
        this.title = title;
    }

    public interface OnSelectListener{
        void onClickYesListener();
        void onClickNoListener();

    }

    /**
     * Like setTitle, null or empty input is stored as "" so the message view is cleared rather
     * than left at its default.
     */
    public void setContent(String content) {
        if (TextUtils.isEmpty(content)){
            content = "";
        }
        this.content = content;
    }


}
