// Stand-in for the NetEase NIM UIKit's com.netease.nim.uikit.common.media.model.GLImage (the project's
// customised kit): a picked image or video, by local file path.
package com.netease.nim.uikit.common.media.model;

import java.io.Serializable;

public class GLImage implements Serializable {
    private final String path;

    public GLImage(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
