package com.briritix.wozhua.util;

/**
 * The app's name for the kit's ImageUriPathUtil: getPathFromUri(Context, Uri) is the kit's.
 */
public class ImageUriPathUtil extends com.netease.nim.uikit.custom.util.ImageUriPathUtil {
}
