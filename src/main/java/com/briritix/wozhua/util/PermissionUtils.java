package com.briritix.wozhua.util;

/**
 * The app's name for the kit's PermissionUtils: applicationPermissions and PermissionListener are the kit's.
 */
public class PermissionUtils extends com.netease.nim.uikit.custom.util.PermissionUtils {
}
