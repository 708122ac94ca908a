/*
 * Renders images and text views into new bitmaps: convertTextViewToBitmap turns a TextView into a
 * picture, and createWaterMaskRightBottomPx stamps one bitmap onto another. Neither method changes
 * its input bitmaps.
 */
package com.briritix.wozhua.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

/**
 * Watermark helpers for posted images.
 */
public class ImageUtil {

    /**
     * A copy of src with the watermark drawn in its bottom right corner, paddingRight and
     * paddingBottom px away from the edges.
     */
    public static Bitmap createWaterMaskRightBottomPx(Context context, Bitmap src, Bitmap watermark, int paddingRight, int paddingBottom) {
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);
        // Example: a 1000x800 source, a 200x50 watermark and paddings of 20 and 10 put the
        // watermark's top left at (780, 740). A watermark larger than the source lands partly off
        // the canvas.
        canvas.drawBitmap(watermark,
                src.getWidth() - watermark.getWidth() - paddingRight,
                src.getHeight() - watermark.getHeight() - paddingBottom, null);
        return result;
    }

    /**
     * Measures the TextView at its own text size (it need not be attached) and draws it into a
     * bitmap of that size.
     */
    public static Bitmap convertTextViewToBitmap(TextView textView) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(spec, spec);
        // At least 1 px, because Bitmap.createBitmap rejects a width or height of zero, which an
        // empty text could give.
        int width = Math.max(1, textView.getMeasuredWidth());
        int height = Math.max(1, textView.getMeasuredHeight());
        // layout sets the bounds that draw uses; a view that has only been measured has none.
        textView.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        textView.draw(new Canvas(bitmap));
        return bitmap;
    }
}
