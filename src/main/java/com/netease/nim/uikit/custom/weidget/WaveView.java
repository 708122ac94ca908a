/*
 * startAnim runs a one-second animator that repeats forever. Its value, from 0 to 2π, becomes
 * phase, and each update redraws. onDraw paints two sine paths shifted by phase; the second is 60%
 * as tall and a quarter turn ahead. stopAnim cancels the animator, resets phase and redraws.
 * Because isRunning sets the amplitude, a stopped view draws flat lines at mid-height.
 */
package com.netease.nim.uikit.custom.weidget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

/**
 * Two sine waves moving sideways while a voice message plays; flat lines when stopped.
 */
public class WaveView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private ValueAnimator animator;
    private float phase;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void startAnim() {
        // Stops a second call from starting another animator on top of the running one.
        if (isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, (float) (2 * Math.PI));
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            phase = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopAnim() {
        // Also works when the view was never started: it then only resets phase and redraws.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        phase = 0;
        invalidate();
    }

    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the infinite animator, which would otherwise keep invalidating a view that is no
        // longer shown.
        stopAnim();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // The size is 0 before layout; returning here avoids dividing by a zero width in drawWave.
        if (width == 0 || height == 0) {
            return;
        }
        float amplitude = isRunning() ? height * 0.35f : 0f;
        drawWave(canvas, width, height, amplitude, phase, Color.parseColor("#7B6CFF"));
        drawWave(canvas, width, height, amplitude * 0.6f, phase + (float) Math.PI / 2, Color.parseColor("#B3A9FF"));
    }

    private void drawWave(Canvas canvas, int width, int height, float amplitude, float offset, int color) {
        path.reset();
        float centerY = height / 2f;
        // Samples every 4 px. x reaches width only when width is a multiple of 4, so the path may
        // stop up to 3 px short of the right edge.
        for (int x = 0; x <= width; x += 4) {
            // The wave fades towards both ends.
            float fade = (float) Math.sin(Math.PI * x / width);
            // Two full periods span the width (2 × 2π × x / width). offset moves the wave sideways
            // as phase advances.
            float y = centerY + amplitude * fade * (float) Math.sin(2 * Math.PI * 2 * x / width + offset);
            if (x == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        paint.setColor(color);
        canvas.drawPath(path, paint);
    }
}
