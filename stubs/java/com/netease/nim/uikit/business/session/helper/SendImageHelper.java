// Stand-in for the NetEase NIM UIKit's com.netease.nim.uikit.business.session.helper.SendImageHelper
// (the project's customised kit; runs on the in-process NIM stand-in).
package com.netease.nim.uikit.business.session.helper;

import android.content.Context;
import android.content.Intent;

import com.netease.nim.uikit.common.media.imagepicker.ImagePickerLauncher;
import com.netease.nim.uikit.common.media.model.GLImage;

import java.io.File;
import java.util.ArrayList;

public class SendImageHelper {

    public interface Callback {
        void sendImage(File file, boolean isOrig);
    }

    /**
     * Hands each image of a kit picker result (ImagePickerLauncher) to the callback.
     */
    @SuppressWarnings("unchecked")
    public static void sendImageAfterSelfImagePicker(Context context, Intent data, Callback callback) {
        ArrayList<GLImage> images = (ArrayList<GLImage>) data.getSerializableExtra(ImagePickerLauncher.EXTRA_RESULT_ITEMS);
        if (images == null) {
            return;
        }
        for (GLImage image : images) {
            File file = new File(image.getPath());
            if (file.exists()) {
                // Always passes false and the picked file unchanged, unlike the UIKit helper,
                // which reads the picker's original-image flag and compresses images that are not
                // originals before sending.
                callback.sendImage(file, false);
            }
        }
    }
}
