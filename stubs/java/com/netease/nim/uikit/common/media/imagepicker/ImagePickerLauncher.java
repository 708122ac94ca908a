// Stand-in for the NetEase NIM UIKit's com.netease.nim.uikit.common.media.imagepicker.ImagePickerLauncher
// (the project's customised kit). Picks through the system picker (see ImagePickerActivity).
package com.netease.nim.uikit.common.media.imagepicker;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.netease.nim.uikit.common.media.imagepicker.option.ImagePickerOption;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImagePickerLauncher {
    /**
     * The result extra: ArrayList<GLImage> for PickType.Image, one GLImage for PickType.Video.
     */
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";

    /**
     * The caller's onActivityResult gets requestCode with the picked items in EXTRA_RESULT_ITEMS,
     * or null data when nothing was picked. from is not used.
     */
    public static void selectAlbum(Activity activity, int requestCode, ImagePickerOption option, int from) {
        activity.startActivityForResult(ImagePickerActivity.newIntent(activity, option), requestCode);
    }

    /**
     * A local file with the content of the Uri: the file itself for file Uris, else a copy in the
     * app's cache. Null when it cannot be read.
     */
    public static File copyToCache(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            return file.exists() ? file : null;
        }
        ContentResolver resolver = context.getContentResolver();
        String name = null;
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // no name from the provider
        }
        if (TextUtils.isEmpty(name)) {
            name = "picked";
        }
        if (name.indexOf('.') < 0) {
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
            if (extension != null) {
                name = name + "." + extension;
            }
        }
        File dir = new File(context.getCacheDir(), "nim_picked");
        dir.mkdirs();
        File target = new File(dir, System.nanoTime() + "_" + name);
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return target;
        } catch (IOException | SecurityException e) {
            target.delete();
            return null;
        }
    }
}
