/*
 * Encodes bitmaps as JPEG, shrinks them toward a size cap by lowering quality in steps of ten, and
 * writes bytes, bitmaps or copied files to disk. The compress helpers return byte arrays.
 * compressImage and compressMatchImage write their result through saveBitmap(String, byte[]), and
 * only compressImage recycles its input. Save paths under external storage are named by the
 * current second and grouped by message type, and each path helper creates its folder first. I/O
 * errors are printed, not thrown, so callers see failure only as a null result.
 */
package com.netease.nim.uikit.custom.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MBitmapUtil {

    /**
     * Encodes at quality 100 with no size cap and returns null only for a null bitmap.
     */
    public static byte[] convertBitmapToBytes(Bitmap imageBitmap){
        if(imageBitmap == null){
            return null;
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
        byte[] imageInByte = output.toByteArray();
        try {
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            return imageInByte;
        }
    }

    /**
     * Re-encodes from quality 100 downward in steps of 10 until the output is at most quality
     * kilobytes, measured with integer division, so 307,199 bytes counts as 299 KB. With a cap of
     * 300 and a 900 KB first pass, it tries 90, 80 and so on, and stops at 10 even if the output
     * is still too large. The result is written to path and the input bitmap is recycled, so
     * callers must not draw it afterwards.
     */
    public static File compressImage(String path,Bitmap image,int quality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        while (baos.toByteArray().length / 1024> quality) {
            baos.reset();
            options -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            // Quality 10 is the floor; without this break the loop would go on to pass 0 and then
            // negative qualities to compress.
            if(options == 10){
                break;
            }
        }
        byte[] imageInByte = baos.toByteArray();
        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            File dest = saveBitmap(path,imageInByte);
            recycleBitmap(image);
            return dest;
        }
    }

    /**
     * Uses the same stepping with a fixed 50 KB cap and returns the bytes instead of writing them;
     * a null bitmap gives null, and the bitmap is not recycled.
     */
    public static byte[] compress(Bitmap image) {
        if(image == null){
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        while (baos.toByteArray().length / 1024> 50) {
            baos.reset();
            options -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            if(options == 10){
                break;
            }
        }
        byte[] imageInByte = baos.toByteArray();
        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            return imageInByte;
        }
    }

    /**
     * Always returns the same file name in the external cache image folder, so each write to this
     * path replaces the previous file.
     */
    public static String getExternalCacheMatchPath(Context context){
        String path = context.getExternalCacheDir().getAbsolutePath() + File.separator + "image";
        File file = new File(path);
        if(!file.exists()){
            file.mkdirs();
        }
        return path + File.separator + "img_Pet" + ".jpg";
    }

    /**
     * An unreadable file decodes to null, which flows through compress as a null result, and
     * recycleBitmap skips it.
     */
    public static byte[] compress(String path) {
        Bitmap image = BitmapFactory.decodeFile(path);
        byte[] bytes = compress(image);
        recycleBitmap(image);
        return bytes;
    }

    /**
     * Uses the same stepping as compressImage but leaves the bitmap alive, so the caller owns
     * recycling it.
     */
    public static File compressMatchImage(String path,Bitmap image,int quality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        while (baos.toByteArray().length / 1024> quality) {
            baos.reset();
            options -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            if(options == 10){
                break;
            }
        }
        byte[] imageInByte = baos.toByteArray();
        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            return saveBitmap(path,imageInByte);
        }
    }

    /**
     * Skips nulls and already recycled bitmaps, so calling it twice on the same bitmap is
     * harmless.
     */
    public static void recycleBitmap(Bitmap... image){
        if(image == null){
            return;
        }
        for (Bitmap bitmap : image){
            if(bitmap != null && !bitmap.isRecycled()){
                bitmap.recycle();
            }
        }
    }

    public static String getSavePath(){
        return getSavePath("Camera" , "jpg");
    }

    /**
     * Audio, image and video map to their own folders, and any other type, including null, maps to
     * media; the extension is trimmed before use.
     */
    public static String getSavePathByType(MsgTypeEnum type , String subfix){
        String subDir = "media";
        if (type == MsgTypeEnum.audio) {
            subDir = "Audio";
        } else if (type == MsgTypeEnum.image) {
            subDir = "Camera";
        } else if (type == MsgTypeEnum.video) {
            subDir = "video";
        }
        return getSavePath(subDir , subfix.trim());
    }

    /**
     * Names the file pm_ plus the time to the second, so two calls within one second yield the
     * same path. An empty extension gives a name with no dot.
     */
    private static String getSavePath(String subDir , String subfix) {
        String root = Environment.getExternalStorageDirectory().getPath() + File.separator + "WoZhua" + File.separator + subDir;

        File cameraFile = new File(root);
        if (!cameraFile.exists()){
            cameraFile.mkdirs();
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");

        if (!TextUtils.isEmpty(subfix)) {
            return cameraFile.getAbsolutePath() + File.separator + "pm_" + sdf.format(new Date())+ "." + subfix;
        } else {
            return cameraFile.getAbsolutePath() + File.separator + "pm_" + sdf.format(new Date());
        }
    }

    /**
     * Uses the same folder as getExternalCacheMatchPath, built with a literal slash, and a fixed
     * file name that differs only in letter case.
     */
    public static String getMatchPath(Context context){
        String path = context.getExternalCacheDir().getAbsolutePath() + "/image";
        File file = new File(path);
        if(!file.exists()){
            file.mkdirs();
        }
        return path + File.separator + "IMG_Pet" + ".jpg";
    }

    public static File saveBitmap(byte[] bytes){
        return saveBitmap(getSavePath() , bytes);
    }

    public static File saveBitmap(Bitmap bitmap){
        return saveBitmap(getSavePath() , bitmap);
    }

    /**
     * Copies an existing file to a fresh Camera path in 1 KB chunks; a missing source returns null
     * before any save path is made.
     */
    public static File saveBitmap(String srcPath) {
        File from = new File(srcPath);
        if (!from.exists()) {
            return null;
        }
        String filename = getSavePath();
        File to = new File(filename);
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(from);
            outputStream = new FileOutputStream(to);
            byte[] buf = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
                outputStream.flush();
            }
        } catch (IOException e){
            e.printStackTrace();
        }finally {
            if(outputStream != null){
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Returns the destination whenever it exists after both streams are closed.
        return to.exists() ? to : null;
    }

    /**
     * Writes the bitmap straight to the file at JPEG quality 100, with no size cap.
     */
    public static File saveBitmap(String filename , Bitmap image){
        File AlbumStorageDir = new File(filename);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(AlbumStorageDir);
            //将bitmap压缩成文件
            image.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();

        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if(outputStream != null){
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return AlbumStorageDir.exists() ? AlbumStorageDir : null;
    }

    /**
     * Writes the bytes as given; an empty array yields an empty file that still counts as success.
     */
    public static File saveBitmap(String filename , byte[] bytes){
        File AlbumStorageDir = new File(filename);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(AlbumStorageDir);
            outputStream.write(bytes);
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if(outputStream != null){
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return AlbumStorageDir.exists() ? AlbumStorageDir : null;
    }
}
