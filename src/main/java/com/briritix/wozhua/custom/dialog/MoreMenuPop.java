/*
 * Shows a popup with a single delete entry. On the first `show()` it inflates `more_menu_pop` and
 * sets up the window. Every `show()` then resets the window background and sets the host
 * activity's window alpha to 1.0. A tap on `deleteTv` goes to the one `OnClickListener` given
 * through `setOnClickListener`.
 */
package com.briritix.wozhua.custom.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.briritix.wozhua.R;

//更多菜单弹窗
public class MoreMenuPop extends PopupWindow {

    private View rootView;
    private TextView deleteTv;
    private Context context;

    /**
     * `context` is later cast to `Activity` in `setBackground`, so the caller must pass an
     * `Activity`.
     */
    public MoreMenuPop(Context context) {
        super(context);
        this.context = context;
    }

    public void setOnClickListener(OnClickListener listener) {
        this.onClickListener = listener;
    }

    public void show() {
        if (isShowing()) {
            return;
        }
        // `rootView` serves as the built-once flag. Inflation and window setup happen only on the
        // first `show`; later calls only redo the background.
        if (rootView == null) {
            initView();
            initPopWindow();
        }
        setBackground();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.more_menu_pop, null);
        deleteTv = rootView.findViewById(R.id.deleteTv);
        deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no null check here, so `setOnClickListener` must be called before the
                // user can tap delete.
                onClickListener.onClick();
            }
        });
    }


    private void initPopWindow() {
        setContentView(rootView);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
    }

    private void setBackground() {
        ColorDrawable dw = new ColorDrawable(0xffffff);
        setBackgroundDrawable(dw);
        // An alpha of 1.0 keeps the host window fully opaque, unlike the 0.5 used by the other
        // popups in this package.
        backgroundAlpha((Activity) context, 1.0f);
    }

    /**
     * 设置背景透明
     */
    public void backgroundAlpha(Activity activity, float bgAlpha) {
        // The change is made on the activity's own window, so it outlasts this popup until alpha
        // is set again.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }

    private OnClickListener onClickListener;

    public interface OnClickListener {
        void onClick();
    }


}
