/*
 * Wraps an IjkMediaPlayer in a TextureView and keeps three things in step: the player, the Surface
 * made from the view's texture, and the prepared and playWhenPrepared flags. setVideoPath builds a
 * player, and prepareAsync or start ask for playback. The prepared callback then sizes the picture
 * and starts it. The texture may arrive before or after the player, so both sides attach the
 * Surface. One main-thread handler runs the progress task, which stops rescheduling itself once
 * the player is no longer playing.
 */
package com.briritix.wozhua.custom.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.NonNull;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * A video view for the small-video pages: an IjkMediaPlayer drawing into this TextureView, the
 * video fitted inside the view. prepareAsync starts playback as soon as the player is ready, and
 * while it plays the progress listener hears the played fraction every 100 ms.
 */
public class ListVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    public interface OnVideoProgressUpdateListener {
        /**
         * @param percent  the played fraction, 0..1
         * @param duration the video length in ms
         */
        void onProgressUpdate(float percent, long duration);
    }

    private static final long PROGRESS_INTERVAL = 100;

    /**
     * Bound to the main looper, so the progress task and its listener always run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IjkMediaPlayer mediaPlayer;
    private Surface surface;
    private boolean prepared;
    private boolean playWhenPrepared;
    private boolean looping;
    private OnVideoProgressUpdateListener onVideoProgressUpdateListener;

    /**
     * Example: at 2500 ms of a 10000 ms video the task reports 0.25 and 10000, and Math.min caps a
     * position reported past the end at 1. A duration of 0 or less skips the report but does not
     * end the loop.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer == null || !prepared) {
                return;
            }
            if (onVideoProgressUpdateListener != null) {
                long duration = mediaPlayer.getDuration();
                if (duration > 0) {
                    float percent = Math.min(1f, mediaPlayer.getCurrentPosition() / (float) duration);
                    onVideoProgressUpdateListener.onProgressUpdate(percent, duration);
                }
            }
            // The task reschedules itself only while the player is playing, so after a pause or
            // the end of the video the loop ends and start has to post it again.
            if (mediaPlayer.isPlaying()) {
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public ListVideoView(Context context) {
        this(context, null);
    }

    public ListVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
    }

    /**
     * Drops any earlier video and gets a new player ready to load this one.
     */
    public void setVideoPath(String path) {
        // Releasing first clears prepared and playWhenPrepared, so the old video's state never
        // carries over to the new player.
        releasePlayer();
        mediaPlayer = new IjkMediaPlayer();
        // The looping choice is kept in a field, so it survives a change of player.
        mediaPlayer.setLooping(looping);
        if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
        mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // This is the only place that sets prepared; fitVideo needs the video size and
                // start needs a ready player.
                prepared = true;
                fitVideo();
                // This is false if pause or stopPlayback ran between prepareAsync and this
                // callback, so the video then stays paused.
                if (playWhenPrepared) {
                    start();
                }
            }
        });
        try {
            mediaPlayer.setDataSource(path);
        } catch (Exception e) {
            // A bad path is only logged, and the player is still kept.
            e.printStackTrace();
        }
    }

    /**
     * Loads the video set by setVideoPath and plays it once ready.
     */
    public void prepareAsync() {
        // Does nothing before setVideoPath has made a player.
        if (mediaPlayer == null) {
            return;
        }
        playWhenPrepared = true;
        try {
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public IMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
    }

    public boolean isPlaying() {
        // Checks prepared first, so a player that is still preparing is never asked for its state.
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    /**
     * Plays (or resumes); before the player is ready it plays as soon as it is.
     */
    public void start() {
        if (mediaPlayer == null) {
            return;
        }
        playWhenPrepared = true;
        if (prepared) {
            mediaPlayer.start();
            // Removing the task before posting it keeps a single progress loop even when start is
            // called twice.
            handler.removeCallbacks(progressTask);
            handler.post(progressTask);
        }
    }

    public void pause() {
        // Cleared even before the player is prepared, which cancels the pending auto-start.
        playWhenPrepared = false;
        handler.removeCallbacks(progressTask);
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * Stops and releases the player; setVideoPath makes a new one.
     */
    public void stopPlayback() {
        releasePlayer();
    }

    public void setOnVideoProgressUpdateListener(OnVideoProgressUpdateListener listener) {
        this.onVideoProgressUpdateListener = listener;
    }

    private void releasePlayer() {
        handler.removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            try {
                // stop is called only on a prepared player, but release runs in any case. The
                // field is then nulled, so every other method sees no player.
                if (prepared) {
                    mediaPlayer.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        playWhenPrepared = false;
    }

    /**
     * Scales the view's content so the whole video shows with its own aspect ratio, centred.
     */
    private void fitVideo() {
        if (mediaPlayer == null) {
            return;
        }
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (videoWidth <= 0 || videoHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        // Example: a 1920x1080 video in a 1080x1920 view gives scale = min(0.5625, 1.78) = 0.5625,
        // so scaleX = 1 and scaleY ≈ 0.316, which shows it full width, about 607 px tall and
        // centred. The TextureView stretches the frame to the whole view, and this matrix shrinks
        // one axis back to the video's ratio.
        float scale = Math.min(viewWidth / (float) videoWidth, viewHeight / (float) videoHeight);
        float scaleX = videoWidth * scale / viewWidth;
        float scaleY = videoHeight * scale / viewHeight;
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, viewWidth / 2f, viewHeight / 2f);
        setTransform(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refits only after prepare, because the video's dimensions are not known before then.
        if (prepared) {
            fitVideo();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surfaceTexture) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture. The Surface built from
        // it was released just above, and a new one comes with the next onSurfaceTextureAvailable.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surfaceTexture) {
    }
}
