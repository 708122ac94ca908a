/*
 * Shows a live camera preview on a SurfaceView and handles tap-to-focus, pinch zoom and switching
 * between camera ids, using the legacy Camera API. The constructor opens the camera.
 * surfaceCreated configures sizes, focus and orientation, then starts the preview. surfaceChanged
 * rebinds the display, and surfaceDestroyed releases the camera, which surfaceCreated reopens
 * later. initSize reports the view size through CameraPreviewSizeCallback, so that callback must
 * be set before the surface appears, and the FocusImageView must be set before the first touch.
 * The isPreview flag keeps zoom and focus cancelling away from a stopped or released camera.
 */
package com.briritix.wozhua.custom.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder holder;
    private Camera mCamera;
    /**
     * Camera id passed to Camera.open; switchCamera toggles it between 0 and 1.
     */
    private int currentOpenType;

    /**
     * Set to true by openCameraByType and not reset elsewhere in this class.
     */
    private boolean isSwitch = false;
    private boolean isTakePhoto = false;
    /**
     * True while the preview runs; zoom and cancelAutoFocus are skipped when it is false.
     */
    private boolean isPreview = true;


    private int mMaxZoom;
    private boolean mIsZoomSupported;
    private static final int INVALID_POINTER_ID = -1;
    private static final int ZOOM_IN = 1;
    private static final int ZOOM_OUT = 0;
    /**
     * Zoom steps added or removed on each qualifying scale event.
     */
    private static final int ZOOM_DELTA = 3;

    private int mActivePointerId = INVALID_POINTER_ID;
    private float mLastTouchX;
    private float mLastTouchY;
    /**
     * Truncated integer of the gesture's scale factor: 1 means zoom in and 0 means zoom out (see
     * handleZoom).
     */
    private int mScaleFactor = 1;
    /**
     * Cleared when a second finger lands, so lifting after a pinch does not trigger tap-to-focus.
     */
    private boolean mIsFocus = true;
    private boolean mIsOtherBtn = true;
    private ScaleGestureDetector mScaleDetector;
    private int mDisplayOrientation;

    private Context mContext;
    private Camera.AutoFocusCallback autoFocusCallback;

    public FocusImageView mFocusImageView;

    // 摄像头预览相关设置
    private Size screenSize;

    public Camera getCamera() {
        return mCamera;
    }


    public CameraPreview(Context context, int mCurrentOpenType, Camera.PreviewCallback callBack) {
        super(context);

        this.mContext = context;
        // Creating the view claims the camera; if Camera.open fails, the exception escapes the
        // constructor.
        mCamera = Camera.open(mCurrentOpenType);
        this.currentOpenType = mCurrentOpenType;
        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        holder = getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // context must be an Activity; the cast supplies the display rotation and the screen size.
        Activity activity = (Activity) context;
        mDisplayOrientation = activity.getWindowManager().getDefaultDisplay().getRotation();
        screenSize = CameraUtil.getScreenSize(activity);
        this.previewCallback = callBack;

        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    /**
     * Returns 90 for camera id 0 and 270 for any other id; the isSwitch branch yields the same 90.
     */
    public float getRotateDegree() {
        float degree = 90;
        if (currentOpenType == 0) {
            if (isSwitch) {
                degree = 90;
            }
        } else {
            degree = 270;
        }
        return degree;
    }

    public void startPreview() {
        isPreview = true;
        if (mCamera != null) {
            mCamera.startPreview();
            // The preview callback is attached again after every start, because releaseCamera
            // clears it.
            mCamera.setPreviewCallback(previewCallback);
        }
    }

    public void stopPreview() {
        isPreview = false;
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    //自定义焦点
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        mScaleDetector.onTouchEvent(event);
        int action = event.getAction();
        // Masking the action lets a second finger's down event match ACTION_POINTER_DOWN whatever
        // its pointer index.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mIsFocus = true;
                mLastTouchX = event.getX();
                mLastTouchY = event.getY();
                mActivePointerId = event.getPointerId(0);
                break;
            case MotionEvent.ACTION_UP:
                // Focus uses both the lift point and the press point. The focus indicator animates
                // even when no focus request is sent, which is why mFocusImageView must be set
                // before any touch.
                Point point = new Point((int) event.getX(), (int) event.getY());

                if (mIsFocus && mIsOtherBtn) {
                    if (mCamera != null) {
                        CameraUtil.handleFocus(mContext, point, mLastTouchX, mLastTouchY, mCamera, autoFocusCallback);
                    }
                }

                mFocusImageView.startFocus(point);
                mActivePointerId = INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (mCamera != null) {
                    if (getVisibility() == View.VISIBLE && isPreview) {
                        // A second finger starts a pinch, so any pending auto-focus is cancelled
                        // while a preview is live.
                        mCamera.cancelAutoFocus();
                    }
                }

                mIsFocus = false;

                break;
            case MotionEvent.ACTION_CANCEL:
                mActivePointerId = INVALID_POINTER_ID;
                break;

        }
        return true;
    }


    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
                // The cast truncates. A factor of 1.04 gives 1 (zoom in), 0.97 gives 0 (zoom out),
                // and 2.0 or more gives neither.
                mScaleFactor = (int) (detector.getScaleFactor());
            if (mCamera != null && isPreview) {
                handleZoom(mCamera.getParameters());
            }
            return true;
        }
    }

    /**
     * Reopens the camera if surfaceDestroyed released it. Parameters are applied before the holder
     * is bound and the preview starts.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        // The Surface has been created, now tell the camera where to draw the preview.
        try {
            isPreview = true;
            if(mCamera == null){
                mCamera = Camera.open(currentOpenType);
            }
            // Display orientation and picture rotation are fixed at 90 degrees, whatever
            // mDisplayOrientation holds.
            mCamera.setDisplayOrientation(90);

            Camera.Parameters para = this.mCamera.getParameters();
            initSize(para);
            para.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            para.setPreviewSize(this.mPreviewWidth, this.mPreviewHeight);
            para.setPictureSize(this.mPictureWidth, this.mPictureHeight);
            para.setPictureFormat(ImageFormat.JPEG);
            para.setRotation(90);
            this.mCamera.setParameters(para);
            mCamera.setPreviewDisplay(this.holder);
            this.mCamera.startPreview();
            mCamera.setPreviewCallback(previewCallback);

        } catch (IOException e) {
            Log.e("CameraPreview", "相机预览错误: " + e.getMessage());
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // With no surface there is nothing to rebind. Otherwise the preview is stopped, pointed at
        // the holder again and restarted.
        if (holder.getSurface() == null) {
            return;
        }
        this.mCamera.stopPreview();
        try {
            mCamera.setPreviewDisplay(this.holder);
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.mCamera.startPreview();
        mCamera.setPreviewCallback(previewCallback);
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        if (this.mCamera != null) {
            this.releaseCamera();
        }
    }

    /**
     * Copies the supported preview and picture sizes and lets CameraUtil pick one of each. It
     * stores both, reports the on-screen view size, then records zoom support and the maximum
     * zoom.
     */
    private void initSize(Camera.Parameters parameters) {
        List<Camera.Size> previewSizeList = new ArrayList<>();
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            previewSizeList.add(size);
        }

        List<Camera.Size> pictureSizeList = new ArrayList<>();
        for (Camera.Size size : parameters.getSupportedPictureSizes()) {
            pictureSizeList.add(size);
        }
        Size previewSize = CameraUtil.choose480OptimalSize(previewSizeList);
        Size pictureSize = CameraUtil.choose480OptimalSize(pictureSizeList);
        this.mPreviewHeight = previewSize.getHeight();
        this.mPreviewWidth = previewSize.getWidth();
        this.mPictureWidth = pictureSize.getWidth();
        this.mPictureHeight = pictureSize.getHeight();
        // Requires cameraPreviewSizeCallback to be set, since setCameraSize calls it directly.
        setCameraSize();

        mIsZoomSupported = parameters.isZoomSupported();
        if (mIsZoomSupported)
            mMaxZoom = parameters.getMaxZoom();
    }

    public void setFocusImageView(FocusImageView imageView) {
        this.mFocusImageView = imageView;
    }


    public void setAutoFocusCallback(Camera.AutoFocusCallback autoFocusCallback) {
        this.autoFocusCallback = autoFocusCallback;
    }

    private int mPreviewWidth;
    private int mPreviewHeight;
    private int mPictureWidth;
    private int mPictureHeight;

    private Camera.PreviewCallback previewCallback;

    public Size getPreviewSize() {
        return new Size(this.mPreviewWidth, this.mPreviewHeight);
    }

    public SurfaceHolder getSurfaceHolder() {
        return this.holder;
    }

    /**
     * The preview callback is cleared before release, and mCamera is set to null so that
     * surfaceCreated and the null checks elsewhere can detect the released state.
     */
    public void releaseCamera() {
        isPreview = false;
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.lock();
            mCamera.release();
            mCamera = null;
        }
    }



    /**
     * Scales the view to the preview's aspect ratio, so one side matches the screen and the other
     * may extend past it. screenRatio is height over width, while previewRatio is width over
     * height, because camera sizes are landscape. For example, a 1080x2340 screen (2.17) with a
     * 1280x720 preview (1.78) gives height 2340 and width 2340/1.78 = 1316.
     */
    private void setCameraSize() {
        float screenRatio = (float) (screenSize.getHeight() * 1.0 / screenSize.getWidth());
        float previewRatio = (float) (mPreviewWidth * 1.0 / mPreviewHeight);
        int height;
        int width;
        if (screenRatio > previewRatio) {
            height = screenSize.getHeight();
            width = (int) (height / previewRatio);
        } else if (screenRatio < previewRatio) {
            width = screenSize.getWidth();
            height = (int) (width * previewRatio);
        } else {
            width = screenSize.getWidth();
            height = screenSize.getHeight();
        }
        cameraPreviewSizeCallback.setPreviewCallback(width, height);
    }

    /*获取当前摄像头id*/
    public int getCurrentOpenType() {
        return currentOpenType;
    }

    public boolean isSwitch() {
        return isSwitch;
    }

    /**
     * Toggles between ids 1 and 0; any id other than 1 switches to 1.
     */
    public void switchCamera() {
        int type;
        if (currentOpenType == 1) {
            type = 0;
        } else {
            type = 1;
        }
        openCameraByType(type);
    }

    /**
     * Releases the current camera before opening the new id. It then binds the holder first,
     * applies sizes and focus, and sets orientation before starting the preview.
     */
    public void openCameraByType(int type) {
        releaseCamera();
        isSwitch = true;
        isPreview = true;
        currentOpenType = type;
        mCamera = Camera.open(currentOpenType);
        try {
            mCamera.setPreviewDisplay(holder);
        } catch (IOException exception) {
            Log.e("CameraPreview", "IOException caused by setPreviewDisplay()", exception);
        }

        Camera.Parameters parameters = mCamera.getParameters();
        initSize(parameters);
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        parameters.setPreviewSize(this.mPreviewWidth, this.mPreviewHeight);
        parameters.setPictureSize(this.mPictureWidth, this.mPictureHeight);
        mCamera.setParameters(parameters);
        mCamera.setDisplayOrientation(90);
        mCamera.startPreview();
        mCamera.setPreviewCallback(previewCallback);
    }

    // 根据缩放手势调整变焦
    private void handleZoom(Camera.Parameters params) {

        // Steps by 3 only while the result stays in range. Zooming in needs zoom <= max-3, so with
        // a maximum of 30, a zoom of 27 reaches 30. Zooming out needs zoom >= 3, so 3 reaches 0.
        int zoom = params.getZoom();
        if (mScaleFactor == 1){
            if (zoom < mMaxZoom - 2) {
                zoom += ZOOM_DELTA;
            }
        } else if (mScaleFactor == 0) {
            if (zoom > 2) {
                zoom -= ZOOM_DELTA;
            }
        }

        params.setZoom(zoom);
        mCamera.setParameters(params);
    }

    // 回调预览视图尺寸
    public interface CameraPreviewSizeCallback {
        void setPreviewCallback(int width, int height);
    }

    /**
     * Receives the computed view width and height each time initSize runs.
     */
    private CameraPreviewSizeCallback cameraPreviewSizeCallback;

    public void setCameraPreviewSizeCallback(CameraPreviewSizeCallback callback) {
        this.cameraPreviewSizeCallback = callback;
    }


}
