/*
 * Static helpers that read or write whole files with plain streams. Every I/O error is printed and
 * swallowed, so callers learn of a failure only through a null return or a file that is missing.
 * Each stream is closed in a finally block whatever happens.
 */
package com.briritix.wozhua.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files in the app's private files folder (context.getFilesDir()).
 */
public class FileUtil {

    /**
     * Draws the drawable resource into a bitmap and writes it as PNG to getFilesDir()/fileName.
     */
    public static void saveImage(int resId, String fileName, Context context) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable == null) {
            return;
        }
        // Drawables without an intrinsic size, such as a plain colour, report -1, so a 200x200
        // bitmap is used instead.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 200;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 200;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        FileOutputStream out = null;
        try {
            // An existing file of that name is overwritten.
            out = new FileOutputStream(new File(context.getFilesDir(), fileName));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The bitmap is recycled in finally, so it is freed whether or not the write
            // succeeded.
            bitmap.recycle();
        }
    }

    /**
     * The whole file's bytes, or null if it cannot be read.
     */
    public static byte[] readExternalFile(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized from the file's length when it is opened. A missing file throws
            // FileNotFoundException, which is an IOException, so the method returns null.
            byte[] buffer = new byte[(int) file.length()];
            int offset = 0;
            int len;
            // read may return fewer bytes than asked for, so the loop repeats until the buffer is
            // full or the stream ends.
            while (offset < buffer.length && (len = in.read(buffer, offset, buffer.length - offset)) != -1) {
                offset += len;
            }
            return buffer;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes content to getFilesDir()/fileName, replacing a file of that name.
     */
    public static void writeContentToPackageFile(Context context, String fileName, byte[] content) {
        if (content == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            // MODE_PRIVATE replaces any earlier content rather than appending to it.
            out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            out.write(content);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
