/*
 * Runs an endlessly repeating 0-to-1 animator whose value moves two dots between the ends of the
 * view. It counts the repeats so the colours swap roles each cycle while the motion stays
 * continuous. start and stop own the animator, and detaching from the window also stops it.
 * Measuring asks for 36 by 16 dp unless the parent fixes the size.
 */
package com.briritix.wozhua.custom.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.Nullable;

/**
 * The two-dot loading mark: a red and a cyan dot swap places over and over, the one passing in
 * front a little larger, until stop().
 */
public class DYLoadingView extends View {
    private static final int COLOR_ONE = Color.parseColor("#FF3B5C");
    private static final int COLOR_TWO = Color.parseColor("#25F4EE");
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    /** 0..1: progress of one swap */
    private float fraction;
    /** swaps completed; the dots' roles change on each */
    private int swaps;

    public DYLoadingView(Context context) {
        this(context, null);
    }

    public DYLoadingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DYLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.FILL);
    }

    public void start() {
        // Stopping first means a second call to start replaces the old animator, instead of
        // running two animators that both write fraction.
        stop();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(450);
        // Because the repeat is infinite, the animator runs until stop or detach; each repeat
        // restarts fraction at 0 and fires onAnimationRepeat.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            fraction = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {
                // Each repeat marks one finished swap, and the parity of swaps decides in onDraw
                // which colour leads.
                swaps++;
            }
        });
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Resetting fraction and swaps makes the idle view draw red at the left and cyan at the
        // right, both at full radius.
        fraction = 0;
        swaps = 0;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the infinite animator so it does not keep invalidating a view that is no longer
        // shown.
        stop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps the default when the parent leaves the size open, and gives way to an
        // exact or smaller limit from the parent.
        int width = resolveSize((int) (36 * density), widthMeasureSpec);
        int height = resolveSize((int) (16 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        // For 72 by 32 px with no padding, radius = min(12.8, 14.4) = 12.8, so left is 12.8, right
        // is 59.2 and travel is 46.4.
        float radius = Math.min(height / 2.5f, width / 5f);
        float left = getPaddingLeft() + radius;
        float right = getPaddingLeft() + width - radius;
        float centerY = getPaddingTop() + height / 2f;
        float travel = right - left;
        // The dot moving right passes in front and swells halfway; the other shrinks behind.
        float swell = (float) Math.sin(Math.PI * fraction) * 0.25f;
        float forwardX = left + travel * fraction;
        float backX = right - travel * fraction;
        // At the end of an even cycle the red dot sits at the right; on the next, odd cycle it
        // becomes the back dot starting from the right, so neither colour ever jumps.
        boolean even = swaps % 2 == 0;
        paint.setColor(even ? COLOR_TWO : COLOR_ONE);
        // Drawn first so that the front dot paints over it where the two overlap.
        canvas.drawCircle(backX, centerY, radius * (1 - swell), paint);
        paint.setColor(even ? COLOR_ONE : COLOR_TWO);
        canvas.drawCircle(forwardX, centerY, radius * (1 + swell), paint);
    }
}
