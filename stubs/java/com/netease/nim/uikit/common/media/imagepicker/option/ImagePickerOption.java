// Stand-in for the NetEase NIM UIKit's com.netease.nim.uikit.common.media.imagepicker.option.ImagePickerOption
// (the project's customised kit): what ImagePickerLauncher.selectAlbum lets the user pick.
package com.netease.nim.uikit.common.media.imagepicker.option;

import java.io.Serializable;

public class ImagePickerOption implements Serializable {

    public enum PickType {
        Image,
        Video
    }

    private PickType pickType = PickType.Image;
    private boolean multiMode;
    private int selectMax = 1;
    private String title;

    /**
     * The kit picks through the system picker, which offers its own sources (a camera among them
     * where it has one); the flag changes nothing.
     */
    public ImagePickerOption setShowCamera(boolean showCamera) {
        return this;
    }

    public ImagePickerOption setPickType(PickType pickType) {
        this.pickType = pickType;
        return this;
    }

    public ImagePickerOption setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
        return this;
    }

    public ImagePickerOption setSelectMax(int selectMax) {
        this.selectMax = selectMax;
        return this;
    }

    public ImagePickerOption setTitle(String title) {
        this.title = title;
        return this;
    }

    public PickType getPickType() {
        return pickType;
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    public int getSelectMax() {
        return selectMax;
    }

    public String getTitle() {
        return title;
    }
}
