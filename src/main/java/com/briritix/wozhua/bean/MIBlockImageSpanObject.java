/*
 * Declares a rich-editor block image object that also exposes a file path and a bitmap.
 */
package com.briritix.wozhua.bean;

import android.graphics.Bitmap;

import com.yuruiyin.richeditor.model.IBlockImageSpanObtainObject;

public interface MIBlockImageSpanObject extends IBlockImageSpanObtainObject {
    String path();

    Bitmap getBitmap();
}
