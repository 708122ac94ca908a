package com.briritix.wozhua.util;

/**
 * The app's name for the kit's Md5Util: md5Decode (the request sign) is the kit's.
 */
public class Md5Util extends com.netease.nim.uikit.custom.request.Md5Util {
}
