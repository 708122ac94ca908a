/*
 * Stand-in for NetEase QuickLogin's UnifyUiConfig (com.netease.nis.quicklogin.helper), written from this
 * project's caller (QuickLoginUIConfig): how the one-tap login page looks. Sizes and offsets are in dp
 * (text sizes in sp); images are drawable (or mipmap) names of the app. The page itself is
 * helper.AuthPageDialog. The protocol page settings are accepted and not used: the stand-in opens
 * protocol links in the browser. Custom views all go into the page's body, whatever their position type.
 */
package com.netease.nis.quicklogin.helper;

import android.content.Context;
import android.view.View;

import com.netease.nis.quicklogin.listener.LoginListener;
import com.netease.nis.quicklogin.utils.LoginUiHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The Builder creates one UnifyUiConfig up front and its setters write straight into that object's
 * package-private fields. build ignores its Context and returns that same object, so setter calls
 * made after build still change the built config. Fields left unset keep the defaults given here,
 * and colours are ARGB ints. setDialogMode writes all six dialog fields in one call.
 */
public class UnifyUiConfig {

    String navigationTitle = "";
    int navigationTitleColor = 0xFF000000;
    int navigationBackgroundColor = 0xFFFFFFFF;
    String navigationIcon;
    int navigationBackIconWidth = 25;
    int navigationBackIconHeight = 25;
    boolean hideNavigation;

    String logoIconName;
    int logoWidth = 70;
    int logoHeight = 70;
    int logoXOffset;
    int logoTopYOffset;
    boolean hideLogo;

    int maskNumberColor = 0xFF000000;
    int maskNumberSize = 18;
    int maskNumberXOffset;
    int maskNumberTopYOffset;

    int sloganSize = 12;
    int sloganColor = 0xFF999999;
    int sloganXOffset;
    int sloganTopYOffset;

    String loginBtnText = "";
    int loginBtnTextColor = 0xFFFFFFFF;
    String loginBtnBackgroundRes;
    int loginBtnWidth;
    int loginBtnHeight = 44;
    int loginBtnTextSize = 15;
    int loginBtnXOffset;
    int loginBtnTopYOffset;

    LoginListener loginListener;

    String privacyTextStart = "";
    String protocolText;
    String protocolLink;
    String protocol2Text;
    String protocol2Link;
    String privacyTextEnd = "";
    int privacyTextColor = 0xFF999999;
    int privacyProtocolColor = 0xFF0000FF;
    boolean hidePrivacyCheckBox;
    int checkBoxGravity;
    int privacyXOffset;
    boolean privacyState;
    int privacySize = 12;
    int privacyBottomYOffset;
    int privacyMarginRight;
    String checkedImageName;
    String unCheckedImageName;
    boolean privacyTextGravityCenter;

    final List<CustomView> customViews = new ArrayList<>();

    boolean dialogMode;
    int dialogWidth;
    int dialogHeight;
    int dialogX;
    int dialogY;
    boolean bottomDialog;

    static class CustomView {
        final View view;
        final LoginUiHelper.CustomViewListener listener;

        CustomView(View view, LoginUiHelper.CustomViewListener listener) {
            this.view = view;
            this.listener = listener;
        }
    }

    public static class Builder {

        private final UnifyUiConfig c = new UnifyUiConfig();

        public Builder setNavigationTitle(String navigationTitle) {
            c.navigationTitle = navigationTitle;
            return this;
        }

        public Builder setNavigationTitleColor(int navigationTitleColor) {
            c.navigationTitleColor = navigationTitleColor;
            return this;
        }

        public Builder setNavigationBackgroundColor(int navigationBackgroundColor) {
            c.navigationBackgroundColor = navigationBackgroundColor;
            return this;
        }

        public Builder setNavigationIcon(String navigationIcon) {
            c.navigationIcon = navigationIcon;
            return this;
        }

        public Builder setNavigationBackIconWidth(int navigationBackIconWidth) {
            c.navigationBackIconWidth = navigationBackIconWidth;
            return this;
        }

        public Builder setNavigationBackIconHeight(int navigationBackIconHeight) {
            c.navigationBackIconHeight = navigationBackIconHeight;
            return this;
        }

        public Builder setHideNavigation(boolean hideNavigation) {
            c.hideNavigation = hideNavigation;
            return this;
        }

        public Builder setLogoIconName(String logoIconName) {
            c.logoIconName = logoIconName;
            return this;
        }

        public Builder setLogoWidth(int logoWidth) {
            c.logoWidth = logoWidth;
            return this;
        }

        public Builder setLogoHeight(int logoHeight) {
            c.logoHeight = logoHeight;
            return this;
        }

        public Builder setLogoXOffset(int logoXOffset) {
            c.logoXOffset = logoXOffset;
            return this;
        }

        public Builder setLogoTopYOffset(int logoTopYOffset) {
            c.logoTopYOffset = logoTopYOffset;
            return this;
        }

        public Builder setHideLogo(boolean hideLogo) {
            c.hideLogo = hideLogo;
            return this;
        }

        public Builder setMaskNumberColor(int maskNumberColor) {
            c.maskNumberColor = maskNumberColor;
            return this;
        }

        public Builder setMaskNumberSize(int maskNumberSize) {
            c.maskNumberSize = maskNumberSize;
            return this;
        }

        public Builder setMaskNumberXOffset(int maskNumberXOffset) {
            c.maskNumberXOffset = maskNumberXOffset;
            return this;
        }

        public Builder setMaskNumberTopYOffset(int maskNumberTopYOffset) {
            c.maskNumberTopYOffset = maskNumberTopYOffset;
            return this;
        }

        public Builder setSloganSize(int sloganSize) {
            c.sloganSize = sloganSize;
            return this;
        }

        public Builder setSloganColor(int sloganColor) {
            c.sloganColor = sloganColor;
            return this;
        }

        public Builder setSloganXOffset(int sloganXOffset) {
            c.sloganXOffset = sloganXOffset;
            return this;
        }

        public Builder setSloganTopYOffset(int sloganTopYOffset) {
            c.sloganTopYOffset = sloganTopYOffset;
            return this;
        }

        public Builder setLoginBtnText(String loginBtnText) {
            c.loginBtnText = loginBtnText;
            return this;
        }

        public Builder setLoginBtnTextColor(int loginBtnTextColor) {
            c.loginBtnTextColor = loginBtnTextColor;
            return this;
        }

        public Builder setLoginBtnBackgroundRes(String loginBtnBackgroundRes) {
            c.loginBtnBackgroundRes = loginBtnBackgroundRes;
            return this;
        }

        public Builder setLoginBtnWidth(int loginBtnWidth) {
            c.loginBtnWidth = loginBtnWidth;
            return this;
        }

        public Builder setLoginBtnHeight(int loginBtnHeight) {
            c.loginBtnHeight = loginBtnHeight;
            return this;
        }

        public Builder setLoginBtnTextSize(int loginBtnTextSize) {
            c.loginBtnTextSize = loginBtnTextSize;
            return this;
        }

        public Builder setLoginBtnXOffset(int loginBtnXOffset) {
            c.loginBtnXOffset = loginBtnXOffset;
            return this;
        }

        public Builder setLoginBtnTopYOffset(int loginBtnTopYOffset) {
            c.loginBtnTopYOffset = loginBtnTopYOffset;
            return this;
        }

        public Builder setLoginListener(LoginListener loginListener) {
            c.loginListener = loginListener;
            return this;
        }

        public Builder setPrivacyTextStart(String privacyTextStart) {
            c.privacyTextStart = privacyTextStart;
            return this;
        }

        public Builder setProtocolText(String protocolText) {
            c.protocolText = protocolText;
            return this;
        }

        public Builder setProtocolLink(String protocolLink) {
            c.protocolLink = protocolLink;
            return this;
        }

        public Builder setProtocol2Text(String protocol2Text) {
            c.protocol2Text = protocol2Text;
            return this;
        }

        public Builder setProtocol2Link(String protocol2Link) {
            c.protocol2Link = protocol2Link;
            return this;
        }

        public Builder setPrivacyTextEnd(String privacyTextEnd) {
            c.privacyTextEnd = privacyTextEnd;
            return this;
        }

        public Builder setPrivacyTextColor(int privacyTextColor) {
            c.privacyTextColor = privacyTextColor;
            return this;
        }

        public Builder setPrivacyProtocolColor(int privacyProtocolColor) {
            c.privacyProtocolColor = privacyProtocolColor;
            return this;
        }

        public Builder setHidePrivacyCheckBox(boolean hidePrivacyCheckBox) {
            c.hidePrivacyCheckBox = hidePrivacyCheckBox;
            return this;
        }

        public Builder setCheckBoxGravity(int checkBoxGravity) {
            c.checkBoxGravity = checkBoxGravity;
            return this;
        }

        public Builder setPrivacyXOffset(int privacyXOffset) {
            c.privacyXOffset = privacyXOffset;
            return this;
        }

        public Builder setPrivacyState(boolean privacyState) {
            c.privacyState = privacyState;
            return this;
        }

        public Builder setPrivacySize(int privacySize) {
            c.privacySize = privacySize;
            return this;
        }

        public Builder setPrivacyBottomYOffset(int privacyBottomYOffset) {
            c.privacyBottomYOffset = privacyBottomYOffset;
            return this;
        }

        public Builder setPrivacyMarginRight(int privacyMarginRight) {
            c.privacyMarginRight = privacyMarginRight;
            return this;
        }

        public Builder setCheckedImageName(String checkedImageName) {
            c.checkedImageName = checkedImageName;
            return this;
        }

        public Builder setUnCheckedImageName(String unCheckedImageName) {
            c.unCheckedImageName = unCheckedImageName;
            return this;
        }

        public Builder setPrivacyTextGravityCenter(boolean privacyTextGravityCenter) {
            c.privacyTextGravityCenter = privacyTextGravityCenter;
            return this;
        }

        public Builder setProtocolPageNavTitle(String protocolPageNavTitle) {
            return this;
        }

        public Builder setProtocolPageNavBackIcon(String protocolPageNavBackIcon) {
            return this;
        }

        public Builder setProtocolPageNavColor(int protocolPageNavColor) {
            return this;
        }

        /**
         * Adds an app view to the page's body; it keeps its own (RelativeLayout) layout params. The
         * listener, if any, hears taps on it.
         */
        public Builder addCustomView(View customView, String viewId, int positionType, LoginUiHelper.CustomViewListener listener) {
            c.customViews.add(new CustomView(customView, listener));
            return this;
        }

        /** Shows the page as a dialogWidth x dialogHeight dp dialog, moved by (x, y) dp, or at the bottom. */
        public Builder setDialogMode(boolean isDialogMode, int dialogWidth, int dialogHeight, int dialogX, int dialogY, boolean isBottomDialog) {
            c.dialogMode = isDialogMode;
            c.dialogWidth = dialogWidth;
            c.dialogHeight = dialogHeight;
            c.dialogX = dialogX;
            c.dialogY = dialogY;
            c.bottomDialog = isBottomDialog;
            return this;
        }

        public UnifyUiConfig build(Context context) {
            return c;
        }
    }
}
