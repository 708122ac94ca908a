/*
 * Resolves a Uri in three steps, cheapest first. A file Uri, or one with no scheme, is taken as a
 * path. A content Uri is asked for its DATA column. If that gives no readable file, the bytes are
 * streamed into a new file in the cache directory. Only the last step reads the content itself.
 */
package com.netease.nim.uikit.custom.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked image Uri into a file path that can be read directly.
 */
public class ImageUriPathUtil {

    /**
     * A file Uri gives its path. A content Uri gives the MediaStore DATA column when it names a
     * readable file; otherwise the content is copied into the app cache and that copy's path is
     * returned. null if the Uri cannot be read.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A null scheme means a bare path such as "/x/a.jpg", which getPath returns as it is.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        String path = queryData(context, uri);
        // The DATA path may name a file this app cannot open directly, so the path is used only
        // when the file is readable; otherwise the content is copied.
        if (path != null && new File(path).canRead()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    private static String queryData(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            // Only the first row is read. A missing column gives index -1 and falls through to
            // null.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        String name = uri.getLastPathSegment();
        if (name == null || name.isEmpty()) {
            name = "picked";
        }
        // Every character other than a letter, digit, dot, underscore or dash becomes '_'. For
        // example, "IMG 1:2.jpg" becomes "IMG_1_2.jpg", so the name holds no path separators.
        name = name.replaceAll("[^A-Za-z0-9._-]", "_");
        // The millisecond prefix keeps two picks with the same name apart, for example
        // "123_picked" and "124_picked".
        File dest = new File(context.getCacheDir(), System.currentTimeMillis() + "_" + name);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(dest);
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            // Returned only after the whole stream has been copied; any I/O error goes to the
            // catch and returns null.
            return dest.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
