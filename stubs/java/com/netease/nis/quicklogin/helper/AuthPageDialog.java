/*
 * Part of the NetEase QuickLogin stand-in (not a class of the real SDK): the one-tap login page, a dialog
 * built in code from a UnifyUiConfig: title bar, logo, the masked number, slogan, login button, privacy
 * box with the protocol links, and the app's custom views. Offsets count from the page's top: the title
 * bar lies over the top of the body.
 */
package com.netease.nis.quicklogin.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class AuthPageDialog extends Dialog {

    private final UnifyUiConfig c;
    private CheckBox privacyCheckBox;

    /** onLogin: the login button was pressed with the privacy box ticked. Cancelling the page calls onCancel. */
    public AuthPageDialog(Activity activity, UnifyUiConfig config, String maskedNumber, Runnable onLogin, Runnable onCancel) {
        super(activity);
        c = config;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();

        FrameLayout page = new FrameLayout(context);
        page.setBackgroundColor(0xFFFFFFFF);

        if (!c.hideNavigation) {
            RelativeLayout nav = new RelativeLayout(context);
            nav.setBackgroundColor(c.navigationBackgroundColor);
            ImageView back = new ImageView(context);
            setImage(back, c.navigationIcon);
            back.setOnClickListener(v -> cancel());
            RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(dp(c.navigationBackIconWidth), dp(c.navigationBackIconHeight));
            backParams.addRule(RelativeLayout.CENTER_VERTICAL);
            backParams.leftMargin = dp(12);
            nav.addView(back, backParams);
            TextView title = new TextView(context);
            title.setText(c.navigationTitle);
            title.setTextColor(c.navigationTitleColor);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            nav.addView(title, titleParams);
            page.addView(nav, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        }

        RelativeLayout body = new RelativeLayout(context);
        page.addView(body, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (!c.hideLogo) {
            ImageView logo = new ImageView(context);
            logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
            setImage(logo, c.logoIconName);
            body.addView(logo, place(dp(c.logoWidth), dp(c.logoHeight), c.logoXOffset, c.logoTopYOffset));
        }

        TextView number = new TextView(context);
        number.setText(maskedNumber);
        number.setTextColor(c.maskNumberColor);
        number.setTextSize(TypedValue.COMPLEX_UNIT_SP, c.maskNumberSize);
        body.addView(number, place(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                c.maskNumberXOffset, c.maskNumberTopYOffset));

        TextView slogan = new TextView(context);
        slogan.setText("本机号码认证服务");
        slogan.setTextColor(c.sloganColor);
        slogan.setTextSize(TypedValue.COMPLEX_UNIT_SP, c.sloganSize);
        body.addView(slogan, place(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                c.sloganXOffset, c.sloganTopYOffset));

        Button login = new Button(context);
        login.setAllCaps(false);
        login.setText(c.loginBtnText);
        login.setTextColor(c.loginBtnTextColor);
        login.setTextSize(TypedValue.COMPLEX_UNIT_SP, c.loginBtnTextSize);
        Drawable loginBackground = drawable(c.loginBtnBackgroundRes);
        if (loginBackground != null) {
            login.setBackground(loginBackground);
        }
        login.setOnClickListener(v -> {
            if (privacyCheckBox == null || privacyCheckBox.isChecked()) {
                onLogin.run();
            } else if (c.loginListener == null || !c.loginListener.onDisagreePrivacy()) {
                Toast.makeText(getContext(), "请先阅读并勾选同意协议", Toast.LENGTH_SHORT).show();
            }
        });
        int loginWidth = c.loginBtnWidth > 0 ? dp(c.loginBtnWidth) : ViewGroup.LayoutParams.MATCH_PARENT;
        body.addView(login, place(loginWidth, dp(c.loginBtnHeight), c.loginBtnXOffset, c.loginBtnTopYOffset));

        LinearLayout privacy = new LinearLayout(context);
        privacy.setOrientation(LinearLayout.HORIZONTAL);
        privacy.setBaselineAligned(false);
        if (!c.hidePrivacyCheckBox) {
            privacyCheckBox = new CheckBox(context);
            Drawable checked = drawable(c.checkedImageName);
            Drawable unchecked = drawable(c.unCheckedImageName);
            if (checked != null && unchecked != null) {
                StateListDrawable button = new StateListDrawable();
                button.addState(new int[]{android.R.attr.state_checked}, checked);
                button.addState(new int[0], unchecked);
                privacyCheckBox.setButtonDrawable(button);
            }
            privacyCheckBox.setChecked(c.privacyState);
            LinearLayout.LayoutParams boxParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            boxParams.gravity = c.checkBoxGravity;
            privacy.addView(privacyCheckBox, boxParams);
        }
        TextView privacyText = new TextView(context);
        privacyText.setText(privacyText());
        privacyText.setTextColor(c.privacyTextColor);
        privacyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, c.privacySize);
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        if (c.privacyTextGravityCenter) {
            privacyText.setGravity(Gravity.CENTER);
        }
        privacy.addView(privacyText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        RelativeLayout.LayoutParams privacyParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        privacyParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        privacyParams.setMargins(dp(c.privacyXOffset), 0, dp(c.privacyMarginRight), dp(c.privacyBottomYOffset));
        body.addView(privacy, privacyParams);

        for (UnifyUiConfig.CustomView custom : c.customViews) {
            if (custom.view.getParent() instanceof ViewGroup) {
                ((ViewGroup) custom.view.getParent()).removeView(custom.view);
            }
            if (custom.listener != null) {
                custom.view.setOnClickListener(v -> custom.listener.onClick(getContext(), v));
            }
            body.addView(custom.view);
        }

        setContentView(page);
        setOnCancelListener(dialog -> onCancel.run());
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        if (c.dialogMode) {
            window.setLayout(dp(c.dialogWidth), dp(c.dialogHeight));
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.x = dp(c.dialogX);
            attributes.y = dp(c.dialogY);
            if (c.bottomDialog) {
                attributes.gravity = Gravity.BOTTOM;
            }
            window.setAttributes(attributes);
        } else {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /** Start text, the protocol names as links, end text. */
    private CharSequence privacyText() {
        SpannableStringBuilder text = new SpannableStringBuilder();
        text.append(c.privacyTextStart == null ? "" : c.privacyTextStart);
        appendProtocol(text, c.protocolText, c.protocolLink);
        if (!TextUtils.isEmpty(c.protocol2Text)) {
            if (!TextUtils.isEmpty(c.protocolText)) {
                text.append("和");
            }
            appendProtocol(text, c.protocol2Text, c.protocol2Link);
        }
        text.append(c.privacyTextEnd == null ? "" : c.privacyTextEnd);
        return text;
    }

    private void appendProtocol(SpannableStringBuilder text, String name, final String link) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        int start = text.length();
        text.append("《").append(name).append("》");
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (TextUtils.isEmpty(link)) {
                    return;
                }
                try {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getContext(), link, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(c.privacyProtocolColor);
                ds.setUnderlineText(false);
            }
        }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /** Centred across, or xOffset dp from the left when not 0; topOffset dp from the top. */
    private RelativeLayout.LayoutParams place(int width, int height, int xOffset, int topOffset) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        if (xOffset == 0) {
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.leftMargin = dp(xOffset);
        }
        params.topMargin = dp(topOffset);
        return params;
    }

    private void setImage(ImageView view, String name) {
        Drawable image = drawable(name);
        if (image != null) {
            view.setImageDrawable(image);
        }
    }

    /** The app's drawable or mipmap of that name, or null. */
    private Drawable drawable(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        Context context = getContext();
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        if (id == 0) {
            id = context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
        }
        return id == 0 ? null : context.getResources().getDrawable(id, context.getTheme());
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getContext().getResources().getDisplayMetrics());
    }
}
