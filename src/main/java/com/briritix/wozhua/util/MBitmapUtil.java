/*
 * Static helpers for cache paths, screen sizes, Glide loading, blurring and downloading.
 * displayImg and displayImgWithNoPlace share request, which picks the Glide source from the form
 * of the string. rsBlur runs boxBlur six times, passing the image back and forth between two int
 * arrays. The only state kept is the counter that makes cache file names unique.
 */
package com.briritix.wozhua.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.util.Pair;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.netease.nim.uikit.custom.util.RandomUtil;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Bitmap helpers of the app. compressImage, getExternalCacheMatchPath and saveBitmap come from
 * the uikit MBitmapUtil; the rest are here.
 */
public class MBitmapUtil extends com.netease.nim.uikit.custom.request.MBitmapUtil {

    /**
     * Shared by all callers and atomic, so two calls in the same millisecond still get different
     * names.
     */
    private static final AtomicInteger cacheIndex = new AtomicInteger();

    /**
     * A new file path in the external cache image folder on every call, so images compressed one
     * after another do not overwrite each other.
     */
    public static String getExternalCachePath(Context context) {
        // The image folder is created on first use; nothing here deletes old files.
        String path = context.getExternalCacheDir().getAbsolutePath() + File.separator + "image";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path + File.separator + "img_" + System.currentTimeMillis() + "_" + cacheIndex.incrementAndGet() + ".jpg";
    }

    /**
     * Screen size in px including the system bars.
     */
    public static Point getRealScreenWH(Activity activity) {
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(point);
        return point;
    }

    /**
     * Screen size in px available to the app (without the navigation bar).
     */
    public static Point getDefaultScreenWH(Activity activity) {
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        return point;
    }

    /**
     * The view size for an image of imgW x imgH shown maxWidth wide, keeping its aspect ratio.
     * Without a usable image size the view is square.
     */
    public static Pair<Integer, Integer> getImageViewWH(int maxWidth, int imgW, int imgH) {
        if (imgW <= 0 || imgH <= 0) {
            return new Pair<>(maxWidth, maxWidth);
        }
        // The multiplication is done in long, so a large width times height cannot overflow int.
        // Example: maxWidth 1080 for an 800x600 image gives 1080 x 810, and the division
        // truncates.
        int height = (int) ((long) maxWidth * imgH / imgW);
        return new Pair<>(maxWidth, height);
    }

    /**
     * Loads a URL, a local path or a bundled "tx_N.png" avatar name at width x height, with a grey
     * placeholder while loading.
     */
    public static void displayImg(Context context, int width, int height, String src, ImageView imageView) {
        ColorDrawable placeholder = new ColorDrawable(Color.parseColor("#EEEEEE"));
        request(context, width, height, src)
                .placeholder(placeholder)
                .error(placeholder)
                .into(imageView);
    }

    public static void displayImgWithNoPlace(Context context, int width, int height, String src, ImageView imageView) {
        request(context, width, height, src).into(imageView);
    }

    private static RequestBuilder<android.graphics.drawable.Drawable> request(Context context, int width, int height, String src) {
        RequestBuilder<android.graphics.drawable.Drawable> builder;
        // A null source takes the URL branch and is handed to Glide unchanged.
        if (src == null || src.startsWith("http")) {
            builder = Glide.with(context).load(src);
        } else if (src.startsWith("tx_")) {
            // Names starting with tx_ are passed to RandomUtil.getAvatarIdByName, and its result
            // is what Glide loads.
            builder = Glide.with(context).load(RandomUtil.getAvatarIdByName(src));
        } else {
            builder = Glide.with(context).load(new File(src));
        }
        // override is applied only when both sizes are positive.
        if (width > 0 && height > 0) {
            builder = builder.override(width, height);
        }
        return builder;
    }

    /**
     * Blurs a copy of the bitmap with three box-blur passes of the given radius (a close
     * approximation of a gaussian blur). The source is left as it is; null gives null.
     */
    public static Bitmap rsBlur(Context context, Bitmap source, int radius) {
        if (source == null) {
            return null;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        // A radius of 0 or less returns an unblurred copy.
        if (radius > 0) {
            int[] temp = new int[w * h];
            // Each iteration blurs the rows into temp and the columns back into pixels, so after
            // the loop the result is in pixels again.
            for (int i = 0; i < 3; i++) {
                boxBlur(pixels, temp, w, h, radius, true);
                boxBlur(temp, pixels, w, h, radius, false);
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * One box-blur pass along rows (horizontal) or columns, with a sliding window and the edge
     * pixels repeated.
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * w : line;
            int a = 0, r = 0, g = 0, b = 0;
            // clamp repeats the edge pixels, so the first window counts pixel 0 radius + 1 times.
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + clamp(i, length) * step];
                // The unsigned shift keeps alpha positive; a signed shift would make it negative
                // for alpha above 127.
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            // Sliding window: each step writes the average, then drops the pixel leaving on the
            // left and adds the one entering on the right. Example: radius 1 on [10, 20, 30] gives
            // sums 40, 60 and 80, which average to 13, 20 and 26.
            for (int i = 0; i < length; i++) {
                // Integer division rounds each channel down, and each average stays within 0..255,
                // so the shifted channels never overlap.
                out[start + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                int pOut = in[start + clamp(i - radius, length) * step];
                int pIn = in[start + clamp(i + radius + 1, length) * step];
                a += (pIn >>> 24) - (pOut >>> 24);
                r += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    /**
     * Downloads and decodes an image. It blocks, so call it off the main thread; null on failure.
     */
    public static Bitmap returnBitMap(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Allows 10 s to connect and 10 s per read; a timeout throws, and the method returns
            // null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoInput(true);
            connection.connect();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream inputStream = connection.getInputStream();
            // decodeStream returns null when the body cannot be decoded as an image.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                // Runs in finally, so the connection is disconnected on every path, including the
                // early null return.
                connection.disconnect();
            }
        }
    }
}
