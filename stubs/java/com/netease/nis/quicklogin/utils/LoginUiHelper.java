/*
 * Stand-in for NetEase QuickLogin's LoginUiHelper (com.netease.nis.quicklogin.utils); only its listener type
 * for taps on custom views added to the login page (UnifyUiConfig.Builder.addCustomView).
 */
package com.netease.nis.quicklogin.utils;

import android.content.Context;
import android.view.View;

/**
 * Declares no members besides CustomViewListener.
 */
public class LoginUiHelper {

    public interface CustomViewListener {
        void onClick(Context context, View view);
    }
}
