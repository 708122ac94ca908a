/*
 * Static helpers for an activity's window: system bar flags and colours, the status bar height,
 * and hiding the keyboard. Each bar setter follows one order: clear the translucent flag, ask the
 * window to draw the bar backgrounds, set the decor view's system UI flags, then set the colour.
 * setSystemUiVisibility replaces every flag at once, so whichever setter ran last decides the
 * layout and the icon colour.
 */
package com.briritix.wozhua.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.core.graphics.ColorUtils;

/**
 * Status bar colour and layout for the screens, the status bar height, and hiding the keyboard.
 */
public class StatusBar {

    /**
     * The content is laid out under a transparent status bar with dark icons.
     */
    public static void setWindowStatusTransparent(Activity activity) {
        Window window = activity.getWindow();
        // setStatusBarColor only takes effect when the translucent flag is off and the window
        // draws the bar background itself, so these two steps come first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * A status bar of the given colour ("#RRGGBB") above the content; the icons are dark on a
     * light colour and light on a dark one.
     */
    public static void setWindowStatusColor(Activity activity, String color) {
        // parseColor throws IllegalArgumentException on text it cannot read, such as a value
        // without '#'; it also accepts #AARRGGBB.
        int statusColor = Color.parseColor(color);
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusColor);
        // Luminance runs from 0 to 1: white gives 1.0, which is above 0.5, so the icons are dark;
        // black gives 0, so the icons are light. Since only one flag is passed, any
        // layout-fullscreen flag set earlier is dropped here.
        window.getDecorView().setSystemUiVisibility(ColorUtils.calculateLuminance(statusColor) > 0.5
                ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * A black status bar with light icons, for the full-screen image viewers.
     */
    public static void setWindowStatusBlack(Activity activity) {
        setWindowStatusColor(activity, "#000000");
    }

    /**
     * Only delegates to setWindowStatusBlack; the two names behave the same.
     */
    public static void setWindowStatusBarBlack(Activity activity) {
        setWindowStatusBlack(activity);
    }

    /**
     * The content is laid out under a transparent status bar with light icons; the navigation bar
     * takes the given colour.
     */
    public static void setFitSystem(Activity activity, String color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // LIGHT_STATUS_BAR is not passed, so the status icons stay light. The content is drawn
        // from the top of the screen behind the bar, and getStatusBarHeight gives the height to
        // keep clear.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.parseColor(color));
    }

    /**
     * The status bar height in px, or 0 when the system does not tell.
     */
    public static int getStatusBarHeight(Activity activity) {
        // Looks up the platform's own dimen resource by name; getIdentifier returns 0 when the
        // name is not found.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // When nothing has focus, the decor view supplies the window token, so the call still
        // targets this activity's window.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
