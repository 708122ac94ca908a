// Stand-in for the NetEase NIM UIKit's com.netease.nim.uikit.common.media.imagepicker.option.DefaultImagePickerOption
// (the project's customised kit).
package com.netease.nim.uikit.common.media.imagepicker.option;

public class DefaultImagePickerOption extends ImagePickerOption {

    /**
     * A fresh option each time, so one caller's settings (e.g. a title) never reach the next.
     */
    public static ImagePickerOption getInstance() {
        return new DefaultImagePickerOption();
    }
}
