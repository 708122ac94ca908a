/*
 * Builds the configuration for the quick-login authorization page, shown as a dialog. It creates a
 * listener for privacy refusal and an inflated custom view linking to another login route. It
 * sizes the dialog from the screen, then sets every visual element through one UnifyUiConfig
 * builder chain. Elements are stacked by dp offsets from the top: logo 50, masked number 150,
 * slogan 200, login button 250. The privacy text sits 20dp from the bottom.
 */
package com.briritix.wozhua.config;

import android.app.Activity;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nis.quicklogin.helper.UnifyUiConfig;
import com.netease.nis.quicklogin.listener.LoginListener;
import com.briritix.wozhua.R;
import com.briritix.wozhua.activity.PhoneCodeActivity;
import com.briritix.wozhua.util.Utils;

public class QuickLoginUIConfig {

    public static UnifyUiConfig getDialogUiConfig(Activity mContext) {

        // Returning true from onDisagreePrivacy replaces the SDK's default prompt. The toast is
        // posted with runOnUiThread so it shows on the main thread whatever thread makes the
        // callback.
        LoginListener mLoginListener = new LoginListener() {
            @Override
            public boolean onDisagreePrivacy() { //用户不同意隐私协议框时回调，返回true表示已自定义，返回false表示使用默认提示
                mContext.runOnUiThread(() -> {
                    Toast.makeText(mContext, "请先勾选同意后在进行登录", Toast.LENGTH_SHORT).show();
                });
                return true;
            }
        };

        // Inflated without a parent, so its layout params are set by hand below. The SDK attaches
        // it through addCustomView.
        RelativeLayout otherLoginLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.custom_other_login, null);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centred horizontally and aligned to the bottom of the relative container, 100dp above
        // the bottom edge.
        layoutParams.setMargins(0, 0, 0, Utils.dip2px(mContext, 100));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        otherLoginLayout.setLayoutParams(layoutParams);


        TextView otherLoginTv = otherLoginLayout.findViewById(R.id.otherLoginTv);
        // The link leaves quick login for the phone-code screen, launched with the argument 2.
        otherLoginTv.setOnClickListener(v -> {
            PhoneCodeActivity.start(mContext,2);
        });

        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);

        //弹窗宽度
        int dialogWidth = (int) (Utils.getScreenDpWidth(mContext) * 0.85);
        // The dialog takes 85% of the screen width and 70% of its height, as Utils reports them.
        // For example, a 360 by 780 screen gives 306 by 546.
        int dialogHeight = (int)(Utils.getScreenDpHeight(mContext) * 0.7);

        // build is given the application context rather than the activity, though the listener and
        // click lambda above still capture mContext.
        return new UnifyUiConfig.Builder()
                .setNavigationTitle("一键登录/注册")    //标题
                .setNavigationTitleColor(Color.BLACK)  //标题颜色
                .setNavigationBackgroundColor(Color.WHITE)  //标题栏颜色
                .setNavigationIcon("back")  //导航返回图标   xml自定义的图片
                .setNavigationBackIconWidth(1) //图标宽，单位dp
                .setNavigationBackIconHeight(1) //图标高，单位dp
                .setHideNavigation(false)  //隐藏授权页导航栏
                .setLogoIconName("icon_without_name") //Logo图标名称，xml自定义的图片
                .setLogoWidth(100)  //logo宽，单位dp
                .setLogoHeight(100) //logo高，单位dp
                .setLogoXOffset(0)
                .setLogoTopYOffset(50)  //logo上边缘偏移，单位dp
                .setHideLogo(false) //隐藏logo
                .setMaskNumberColor(Color.BLACK)
                .setMaskNumberSize(15)
                .setMaskNumberXOffset(0)
                .setMaskNumberTopYOffset(150)
                .setSloganSize(15)
                .setSloganColor(Color.BLACK)
                .setSloganXOffset(0)
                .setSloganTopYOffset(200)
                .setLoginBtnText("一键登录")
                .setLoginBtnTextColor(Color.WHITE)
                .setLoginBtnBackgroundRes("btn_shape_login_onepass")    //即为背景图片xml
                .setLoginBtnWidth(220) //设置宽度
                .setLoginBtnHeight(44)   //设置高度
                .setLoginBtnTextSize(15)
                .setLoginBtnXOffset(0)
                .setLoginBtnTopYOffset(250)
                .setLoginListener(mLoginListener) //设置各种点击(一键，checkbox)按钮回调
                .setPrivacyTextStart("登录即同意")
                .setProtocolText("用户协议")
                .setProtocolLink("http://docs.example/document/agreement")
                .setProtocol2Text("隐私政策")
                .setProtocol2Link("http://docs.example/document/privacy")
                .setPrivacyTextEnd("且授权握爪使用本机号码")
                .setPrivacyTextColor(Color.GRAY) //协议默认颜色
                .setPrivacyProtocolColor(Color.parseColor("#19c09f")) //协议跳转颜色
                .setHidePrivacyCheckBox(false)  //隐藏协议的选择框
                .setCheckBoxGravity(Gravity.TOP)
                .setPrivacyXOffset(20)
                .setPrivacyState(true)  //协议默认勾选
                .setPrivacySize(12)
                .setPrivacyBottomYOffset(20)
                .setPrivacyMarginRight(20)
                .setCheckedImageName("choose_open")
                .setUnCheckedImageName("choose_close")
                .setPrivacyTextGravityCenter(true)  //文本对齐方式，如果希望协议两端在多行文本最后一行的左右对齐，请将此属性设置为false；如果希望多行文本整体居中，将此参数设置为true即可。
                .setProtocolPageNavTitle("一键登录服务条款")
                .setProtocolPageNavBackIcon("back")
                .setProtocolPageNavColor(Color.TRANSPARENT)
                .addCustomView(otherLoginLayout, "relative", 0, null)
                .setDialogMode(true, dialogWidth, dialogHeight,0,0, false)
                .build(mContext.getApplicationContext());
    }

}
