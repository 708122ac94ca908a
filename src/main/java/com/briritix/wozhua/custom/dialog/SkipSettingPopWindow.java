/*
 * Builds its view lazily on the first show, dims the host activity, and offers either cancel or a
 * jump to the system settings. The jump is started for a result with a fixed request code. The
 * host activity must pass its own onActivityResult on to this popup's onActivityResult, so the
 * popup can check the notification state on return and close itself.
 */
package com.briritix.wozhua.custom.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.briritix.wozhua.R;

/**
 * Bottom popup shown while the system notifications of the app are off: it leads to the system
 * notification settings of the app and closes once they are on again.
 */
public class SkipSettingPopWindow extends PopupWindow {
    /**
     * Lets onActivityResult tell this popup's settings round-trip apart from other results the
     * activity receives.
     */
    private static final int REQUEST_NOTIFICATION_SETTING = 1001;

    /**
     * The activity is used to inflate the view, dim the window, read the package name and start
     * the settings page.
     */
    private Activity activity;
    private View rootView;

    public SkipSettingPopWindow(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Builds the view on the first call and dims the window; the caller places it with
     * showAtLocation.
     */
    public void show() {
        // A second call while the popup is showing does nothing, so the dim is not applied again.
        if (!isShowing()) {
            // rootView also serves as the built flag, so the view and window setup run only once
            // per instance.
            if (rootView == null) {
                initView();
                initPopWindow();
            }
            // A fully transparent background is set each time show runs.
            setBackgroundDrawable(new ColorDrawable(0x00ffffff));
            backgroundAlpha(activity, 0.5f);
        }
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the width and height set in initPopWindow decide the
        // popup's size.
        rootView = inflater.inflate(R.layout.skip_setting_pop, null);
        TextView cancelTv = rootView.findViewById(R.id.cancelTv);
        TextView confirmTv = rootView.findViewById(R.id.confirmTv);
        cancelTv.setOnClickListener(v -> dismiss());
        confirmTv.setOnClickListener(v -> skipToSetting());
    }

    private void initPopWindow() {
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable and outside-touchable lets the popup take key events and close when
        // touched outside.
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.mypopwindow_anim_style);
    }

    /**
     * From Android 8 the app's own notification page is opened, before that the app details page.
     */
    private void skipToSetting() {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        }
        // The result goes back to the activity, not to the popup, which is why the activity has to
        // call this popup's onActivityResult.
        activity.startActivityForResult(intent, REQUEST_NOTIFICATION_SETTING);
    }

    public void backgroundAlpha(Activity context, float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        // This alpha applies to the whole activity window: 0.5 makes it half transparent.
        lp.alpha = bgAlpha; //0.0-1.0
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }

    /**
     * Back from the settings page: the popup closes when notifications are now on, and stays
     * otherwise.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_NOTIFICATION_SETTING) {
            return;
        }
        // resultCode and data are not read; the code queries the current notification setting
        // directly, and isShowing avoids dismissing a popup that is already closed.
        if (NotificationManagerCompat.from(activity).areNotificationsEnabled() && isShowing()) {
            dismiss();
        }
    }
}
