/*
 * A title-less dialog with links to the user agreement and the privacy policy, each opened in
 * WebViewActivity, plus confirm and cancel buttons that report true or false to the listener set
 * through setOnSelectListener. Neither button dismisses the dialog here; closing is left to the
 * listener.
 */
package com.briritix.wozhua.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.briritix.wozhua.R;
import com.briritix.wozhua.activity.WebViewActivity;

public class UserTermDialog extends Dialog {

    private Context context;
    private TextView userTermTv;
    private TextView yinsiTv;
    private TextView confirmTv;
    private TextView cancelTv;

    private OnSelectListener onSelectListener;

    public UserTermDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to run before setContentView, because the platform rejects feature
        // requests once content has been added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_term_layout);

        init();
    }

    private void init() {
        userTermTv = findViewById(R.id.userTermTv);
        yinsiTv = findViewById(R.id.yinsiTv);
        userTermTv.setOnClickListener(view -> {
            WebViewActivity.start(context, "http://terms.example/document/agreement", "用户协议");
        });
        yinsiTv.setOnClickListener(view -> {
            WebViewActivity.start(context, "http://terms.example/document/privacy", "隐私政策");
        });
        confirmTv = findViewById(R.id.confirmTv);
        cancelTv = findViewById(R.id.cancelTv);
        confirmTv.setOnClickListener(view -> {
            // With no listener set, both buttons do nothing and the dialog stays open.
            if (onSelectListener == null) {
                return;
            }
            onSelectListener.isClickYes(true);
        });

        cancelTv.setOnClickListener(view -> {
            if (onSelectListener == null) {
                return;
            }
            onSelectListener.isClickYes(false);
        });
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public interface OnSelectListener {
        public void isClickYes(boolean isClick);
    }
}
