/*
 * Callbacks for an image download: progress and messages along the way, decoding of the stream,
 * and then either the bitmap or a failure text.
 */
package com.briritix.wozhua.oss;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;

/**
 * What OssService.asyncGetImage reports a download to.
 */
public interface UIDisplayer {

    void updateProgress(int progress);

    void displayInfo(String info);

    Bitmap autoResizeFromStream(InputStream inputStream) throws IOException;

    void downloadComplete(Bitmap bitmap);

    void downloadFail(String info);
}
