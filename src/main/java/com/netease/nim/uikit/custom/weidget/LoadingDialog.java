/*
 * Every public constructor leads to the private one, which builds the whole view tree in code: a
 * rounded, translucent black vertical box holding an optional title, a 40 dp spinner and the tip
 * line. withTitle records at build time whether a title was given. The title is fixed once built,
 * while setTips can change the tip at any time.
 */
package com.netease.nim.uikit.custom.weidget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small dark box with a spinner and a tip text, optionally with a title above. It is built in
 * code, so the tips can be set before or after show().
 */
public class LoadingDialog extends Dialog {
    private TextView titleTv;
    private TextView tipsTv;
    private boolean withTitle;

    public LoadingDialog(Context context) {
        // No tip, no title and not cancelable, so only the spinner shows.
        this(context, null, false, null);
    }

    public LoadingDialog(Context context, String tips, boolean cancelable) {
        this(context, tips, cancelable, null);
    }

    public LoadingDialog(Context context, String tips, String title) {
        // A dialog built with a title can never be cancelled with back.
        this(context, tips, false, title);
    }

    private LoadingDialog(Context context, String tips, boolean cancelable, String title) {
        super(context);
        // Must come before setContentView; requesting a window feature after the content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        withTitle = !TextUtils.isEmpty(title);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        int padding = dp(context, 20);
        root.setPadding(padding, padding, padding, padding);
        root.setMinimumWidth(dp(context, 120));
        GradientDrawable background = new GradientDrawable();
        // An ARGB colour: alpha CC over black, so the screen shows through slightly.
        background.setColor(Color.parseColor("#CC000000"));
        background.setCornerRadius(dp(context, 10));
        root.setBackground(background);

        titleTv = new TextView(context);
        titleTv.setTextColor(Color.WHITE);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleTv.setGravity(Gravity.CENTER);
        titleTv.setPadding(0, 0, 0, dp(context, 10));
        titleTv.setText(title);
        titleTv.setVisibility(withTitle ? View.VISIBLE : View.GONE);
        root.addView(titleTv);

        ProgressBar progressBar = new ProgressBar(context);
        root.addView(progressBar, new LinearLayout.LayoutParams(dp(context, 40), dp(context, 40)));

        tipsTv = new TextView(context);
        tipsTv.setTextColor(Color.WHITE);
        tipsTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tipsTv.setGravity(Gravity.CENTER);
        tipsTv.setPadding(0, dp(context, 10), 0, 0);
        root.addView(tipsTv);
        // Goes through setTips so that a null or empty tip hides the line from the start.
        setTips(tips);

        setContentView(root);
        if (getWindow() != null) {
            // Makes the window background transparent so that only the rounded box shows, with no
            // default dialog frame behind it.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCancelable(cancelable);
        // A touch outside never dismisses the dialog; when cancelable is true, only back does.
        setCanceledOnTouchOutside(false);
    }

    /**
     * An empty tip hides the text line.
     */
    public void setTips(String tips) {
        tipsTv.setText(tips);
        tipsTv.setVisibility(TextUtils.isEmpty(tips) ? View.GONE : View.VISIBLE);
    }

    public boolean isWithTitle() {
        return withTitle;
    }

    private static int dp(Context context, int dp) {
        // Rounds half up: 20 dp at density 1.5 gives 30 + 0.5, which truncates to 30.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
