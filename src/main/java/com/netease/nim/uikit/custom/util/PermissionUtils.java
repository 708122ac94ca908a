/*
 * One static method builds an AndPermission runtime request for the given permissions and maps its
 * two outcomes onto PermissionListener, passing the activity back as the context.
 */
package com.netease.nim.uikit.custom.util;

import android.app.Activity;
import android.content.Context;

import com.yanzhenjie.permission.AndPermission;

/**
 * Asks for runtime permissions through AndPermission and reports the outcome to the listener.
 */
public class PermissionUtils {

    public interface PermissionListener {
        void onSuccess(Context context);

        void onFailed(Context context);
    }

    /**
     * onSuccess runs when every permission is granted (at once if they already are), onFailed
     * when any is refused.
     */
    public static void applicationPermissions(final Activity activity, final PermissionListener listener, String... permissions) {
        // The result arrives through the listener after the request completes. The granted and
        // denied lists are dropped, so the listener only learns which way it went.
        AndPermission.with(activity)
                .runtime()
                .permission(permissions)
                .onGranted(granted -> listener.onSuccess(activity))
                .onDenied(denied -> listener.onFailed(activity))
                .start();
    }
}
