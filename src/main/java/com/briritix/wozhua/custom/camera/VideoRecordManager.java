/*
 * Records a short MP4 clip from the camera held by a CameraPreview, using that preview's size,
 * rotation and surface. start unlocks the camera and hands it to a MediaRecorder. It then
 * configures recording into a fresh file in the external cache, starts it and saves the file's
 * path through SpUtil. stop ends the recording if it started and frees the recorder.
 */
package com.briritix.wozhua.custom.camera;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.Log;

import com.briritix.wozhua.util.SpUtil;

import java.io.File;
import java.util.UUID;

public class VideoRecordManager {
    private MediaRecorder mediaRecorder;
    /**
     * Set to false on the first start and not set back anywhere in this class, so each instance
     * starts recording at most once.
     */
    private boolean isCanRecord = true;
    /**
     * Becomes true only after mediaRecorder.start() succeeds; stop reads it to decide whether to
     * call stop().
     */
    private boolean isStart = false;
    private CameraPreview mCameraPreview;
    private Context context;

    public VideoRecordManager(CameraPreview mCameraPreview, Context context){
        this.mCameraPreview = mCameraPreview;
        this.context = context;
    }

    public void start(){
        if(!isCanRecord) return;
        isCanRecord = false;
        try {
            if(mediaRecorder == null){
                mediaRecorder = new MediaRecorder();
            }
            // 获取Camera前必须要解锁，否则start时会出现闪退情况
            mCameraPreview.getCamera().unlock();

            mediaRecorder.setCamera(mCameraPreview.getCamera());
            // 设置音频录入源
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // 设置视频图像的录入源
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

            // MediaRecorder needs this order: sources, then output format, then encoders and video
            // settings, then output file, then prepare and start.
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            // 设置音频编码
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // 设置视频编码
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

            Size size = mCameraPreview.getPreviewSize();
            // 这个参数影响录制后的视频清晰度
            mediaRecorder.setVideoSize(size.getWidth(), size.getHeight());
            // 视频的帧率
            mediaRecorder.setVideoFrameRate(30);
            // 比特率
            mediaRecorder.setVideoEncodingBitRate((int) (1024 * 1024 * 1.5));
            mediaRecorder.setOrientationHint((int) mCameraPreview.getRotateDegree());
            // Recording ends by itself after 3000 ms.
            mediaRecorder.setMaxDuration(3000);
            mediaRecorder.setPreviewDisplay(mCameraPreview.getSurfaceHolder().getSurface());

            String path = getPath();
            mediaRecorder.setOutputFile(path);
            mediaRecorder.prepare();
            mediaRecorder.start();
            isStart = true;
            // The path is stored once recording has started, so it names a file being written.
            SpUtil.getInstance(context).setStringValue("match_video_path", path);
        } catch (Exception e) {
            Log.e("tag", "VideoRecordManager error=" + e.getMessage());
            // The recorder is freed and the camera locked again, so the preview keeps it.
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            if (mCameraPreview.getCamera() != null) {
                mCameraPreview.getCamera().lock();
            }
        }

    }


    public void stop(){
        if(mediaRecorder != null){
            try {
                // Calling stop() on a recorder that never started throws, hence the isStart check.
                // It also throws when no valid data was recorded; the recorder is freed anyway.
                if(isStart) {
                    mediaRecorder.stop();
                }
            } finally {
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
            }
        }
    }


    private String getPath(){
        String path = context.getExternalCacheDir().getAbsolutePath() + File.separator +"match";
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdir();
        }
        // A UUID without its hyphens is 32 hex characters, so the file becomes a 32-character name
        // plus .mp4 inside the match folder. mkdir creates only that one folder level under the
        // cache directory.
        String randomStr = UUID.randomUUID().toString();
        randomStr = randomStr.replace("-","");
        return path + File.separator + randomStr + ".mp4";
    }
}
