/*
 * Shows a titled confirm/cancel prompt. Its texts are stored by setters and copied into the views
 * of dialog_layout in onCreate, so they must be set before the dialog is first shown. A null field
 * leaves the layout's own text in place. Both buttons forward clicks to an optional
 * OnSelectListener and do not dismiss the dialog themselves.
 */
package com.briritix.wozhua.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.briritix.wozhua.R;

public class MDialog extends Dialog {


    public MDialog(Context context) {
        super(context);
        mContext = context;
    }

    public MDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    private Context mContext;

    private TextView titleTv, contentTv, cancelTv, confirmTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects window features requested after
        // content has been added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_layout);

        init();

        // A field is null only if its setter never ran; a setter given null or "" stores "", which
        // then blanks the layout's text.
        if (title != null) {
            titleTv.setText(title);
        }

        if (content != null) {
            contentTv.setText(content);
        }

        if (cancel != null) {
            cancelTv.setText(cancel);
        }

        if (confirm != null) {
            confirmTv.setText(confirm);
        }

        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing and the dialog stays open.
                if (onSelectListener == null) {
                    return;
                }
                onSelectListener.onClickYesListener();
            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSelectListener == null) {
                    return;
                }
                onSelectListener.onClickNoListener();
            }
        });
    }

    private void init() {
        titleTv = findViewById(R.id.titleTv);
        contentTv = findViewById(R.id.contentTv);
        cancelTv = findViewById(R.id.cancelTv);
        confirmTv = findViewById(R.id.confirmTv);
    }

    /**
     * 选择 确定和取消 监听
     */
    public interface OnSelectListener {

        /**
         * Called when the confirm view is tapped; closing the dialog is left to the implementer.
         */
        void onClickYesListener();

        void onClickNoListener();
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    private OnSelectListener onSelectListener;//提示弹窗

    /**
     * 提示的标题
     */
    private String title;

    /**
     * 提示的内容
     */
    private String content;

    /**
     * 取消
     */
    private String cancel;

    /**
     * 确定
     */
    private String confirm;

    /**
     * Later calls do not update views that already exist, since onCreate reads these fields only
     * once.
     */
    public void setTitle(String title) {
        this.title = TextUtils.isEmpty(title) ? "" : title;
    }

    public void setContent(String content) {
        this.content = TextUtils.isEmpty(content) ? "" : content;
    }

    public void setConfirmText(String confirm) {
        this.confirm = TextUtils.isEmpty(confirm) ? "" : confirm;
    }

}
