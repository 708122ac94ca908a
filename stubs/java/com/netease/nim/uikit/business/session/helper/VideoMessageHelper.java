// Stand-in for the NetEase NIM UIKit's com.netease.nim.uikit.business.session.helper.VideoMessageHelper
// (the project's customised kit; runs on the in-process NIM stand-in).
package com.netease.nim.uikit.business.session.helper;

import android.app.Activity;
import android.content.Intent;

import com.netease.nim.uikit.common.media.imagepicker.ImagePickerLauncher;

import java.io.File;

public class VideoMessageHelper {

    public interface VideoMessageHelperListener {
        void onVideoPicked(File file, String md5);
    }

    private final Activity activity;
    private final VideoMessageHelperListener listener;

    public VideoMessageHelper(Activity activity, VideoMessageHelperListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * The result of a video capture (its Uri in the data): the video is copied to a local file and
     * handed to the listener with the file name.
     */
    public void onCaptureVideoResult(Intent data) {
        if (data == null || data.getData() == null) {
            return;
        }
        File file = ImagePickerLauncher.copyToCache(activity, data.getData());
        if (file != null) {
            // Passes the file name where the UIKit helper passes the video's MD5 digest.
            listener.onVideoPicked(file, file.getName());
        }
    }
}
