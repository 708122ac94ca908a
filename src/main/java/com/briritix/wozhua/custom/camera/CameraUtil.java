/*
 * Static helpers for the legacy android.hardware.Camera API: choosing a preview size, reading the
 * real screen size, picking a rotation, rotating bitmaps, and tap-to-focus. handleFocus is the
 * only multi-step path. It turns a touch point into focus and metering rectangles through
 * calculateTapArea and clamp, writes them into the camera parameters, then starts autofocus. No
 * state is kept between calls.
 */
package com.briritix.wozhua.custom.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.view.Display;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;

public class CameraUtil {

    /**
     * 长宽比在1.3到1.78之间、高度不小于480的尺寸中宽度最小的一个
     */
    public static Size choose480OptimalSize(List<Camera.Size> previewSizes){
        Camera.Size result = previewSizes.get(0);
        for (Camera.Size size : previewSizes){
            double ratio = (float) (size.width*1.0 / size.height);
            if(ratio >= 1.3 && ratio  <= 1.78 && size.height >= 480 && result.width > size.width){
                result = size;
            }
        }
        return new Size(result.width, result.height);
    }

    /**
     * Returns the first size, in the set's own order, that is at least as large as the surface on
     * both sides. E.g. a 1080x1920 surface at 90 degrees needs a size of at least 1920x1080. If no
     * size is large enough, the loop ends on the last size; an empty set gives null.
     */
    public static Size chooseOptimalSize(int surfaceWidth, int surfaceHeight, int degrees, SortedSet<Size> sizes) {
        // degrees is compared with 90 and 270. For those values the surface sides are swapped
        // before matching.
        if (isLandscape(degrees)) {
            int tem = surfaceHeight;
            surfaceHeight = surfaceWidth;
            surfaceWidth = tem;
        }
        Size size = null;
        for(Iterator<Size> it = sizes.iterator(); it.hasNext();) {
            size = it.next();
            if(surfaceWidth <= size.getWidth() && surfaceHeight <= size.getHeight()) {
                break;
            }
        }
        return size;
    }

    public static Size getScreenSize(Activity activity){
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        // getRealSize counts system decoration such as the navigation bar, so the result can be
        // larger than the app window.
        display.getRealSize(screenSize);
        return new Size(screenSize.x, screenSize.y);
    }

    private static boolean isLandscape(int degrees) {
        return (degrees == 90 ||
                degrees == 270);
    }

    /**
     * 0 gives 90; any other value gives 270.
     */
    public static float getRotateDegree(int degrees, boolean isFrontCamera){
        return degrees!=0 ? 270 : 90;
    }

    public static Bitmap rotate(Bitmap bitmap, Float rotateDegree){
        Matrix matrix = new Matrix();
        matrix.postRotate(rotateDegree);
        // The true flag applies filtering while transforming. For 90 or 270 degrees the result has
        // width and height swapped.
        return Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
    }

    public static void handleFocus(final Context context, Point point, float x, float y, Camera camera, final Camera.AutoFocusCallback autoFocusCallback ) {
        try{
            final Camera.Parameters params = camera.getParameters();
            // Without focus-area support, the tap position is not used and a plain autofocus runs.
            if(params==null || params.getMaxNumFocusAreas() <= 0){
                // 不支持对焦区域时直接自动对焦
                camera.autoFocus(autoFocusCallback);
                return;
            }
            // 取消之前的对焦区域。这很重要，因为如果有其他的焦点区域，那么测光区域可能不是期望的。
            camera.cancelAutoFocus();
            List<Camera.Area> focusAreas = new ArrayList<>();
            List<Camera.Area> meteringAreas = new ArrayList<>();
            Camera.Size previewSize = params.getPreviewSize();

            Rect focusRect = calculateTapArea(context,point.x, point.y, 1f, previewSize);
            Rect meteringRect = calculateTapArea(context, point.x, point.y, 1.5f, previewSize);
            // 1000 is the highest weight a Camera.Area accepts. The metering area uses coefficient
            // 1.5, so it is 300 units per side against 200 for focus.
            focusAreas.add(new Camera.Area(focusRect, 1000));
            meteringAreas.add(new Camera.Area(meteringRect, 1000));

            params.setMeteringAreas(meteringAreas);
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            params.setFocusAreas(focusAreas);
            params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
            camera.setParameters(params);
            camera.autoFocus(autoFocusCallback);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private static Rect calculateTapArea(Context context, float x, float y, float coefficient,Camera.Size previewSize) {
        int screenHeight,screenWidth;
        WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display =mWindowManager.getDefaultDisplay();
        screenHeight = display.getHeight();
        screenWidth = display.getWidth();
        float focusAreaSize = 200;
        int areaSize = Float.valueOf(focusAreaSize * coefficient).intValue();
        // Screen pixels map onto the camera's -1000..1000 area space: on a 1080-wide screen, x =
        // 540 gives 0 and x = 1080 gives 1000. With areaSize 200 and centerX 1000, left is clamped
        // from 900 to 800, so right ends at 1000.
        int centerX = (int) (x /screenWidth * 2000 - 1000);
        int centerY = (int) (y / screenHeight * 2000 - 1000);
        // Only left and top are clamped, so far that right and bottom stay within 1000; the width
        // and height always stay areaSize.
        int left = clamp(centerX - areaSize / 2, -1000, 1000 - areaSize);
        int top = clamp(centerY - areaSize / 2, -1000, 1000 - areaSize);
        RectF rectF = new RectF(left, top, left + areaSize, top + areaSize);
        return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math
                .round(rectF.bottom));
    }

    private static int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

}
