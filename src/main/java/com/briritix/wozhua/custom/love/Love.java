/*
 * A layout that floats heart images upward from a touch point. Each addLoveView call stores the
 * start position in mWidth and mHeight and adds a 200 by 200 ImageView. It then runs a set that
 * grows and fades the heart in, alongside a Bézier path animator built from four points derived
 * from that start, which moves the heart to the top edge. The view is removed when the whole set
 * ends. The interpolator and the control points are picked at random for each heart.
 */
package com.briritix.wozhua.custom.love;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.briritix.wozhua.R;

import java.util.Random;

public class Love extends RelativeLayout {

    /**
     * All four slots hold the same drawable, so the random pick in addLoveView always yields the
     * same image.
     */
    private Drawable[] icons = new Drawable[4];
    private Interpolator[] interpolators = new Interpolator[4];
    private RelativeLayout.LayoutParams params;
    private Context context;

    /**
     * Shared between addLoveView and getPointFs; these hold the start point of the most recent
     * heart, not the layout's size.
     */
    private int mWidth;
    private int mHeight;

    public Love(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        icons[0] = getResources().getDrawable(R.mipmap.heart_red);
        icons[1] = getResources().getDrawable(R.mipmap.heart_red);
        icons[2] = getResources().getDrawable(R.mipmap.heart_red);
        icons[3] = getResources().getDrawable(R.mipmap.heart_red);

        //不同的插值器
        interpolators[0] = new AccelerateDecelerateInterpolator();
        interpolators[1] = new AccelerateInterpolator();
        interpolators[2] = new DecelerateInterpolator();
        interpolators[3] = new LinearInterpolator();

    }

    public void addLoveView(float x, float y) {

        // Clamping to 101 keeps mWidth and mHeight at least 1 after the 100 offset; a tap at (50,
        // 300) becomes (101, 300), which gives a start of (1, 200).
        if (y < 100) {
            y = 101f;
        }
        if (x < 100) {
            x = 101f;
        }
        // Subtracting 100, half of the 200 px view, centres the view on the touch point, because
        // setX and setY place its top-left corner.
        mWidth = (int) (x - 100);
        mHeight = (int) (y - 100);
        final ImageView iv = new ImageView(context);
        params = new RelativeLayout.LayoutParams(200, 200);
        iv.setLayoutParams(params);
        iv.setImageDrawable(icons[new Random().nextInt(4)]);

        addView(iv);
        AnimatorSet animatorSet = getAnimatorSet(iv);
        animatorSet.start();
        // Removal waits for the whole set, whose longest part is the 3000 ms appear set, not the
        // 2500 ms path.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                removeView(iv);
            }
        });
    }

    private AnimatorSet getAnimatorSet(ImageView iv) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator alpha = ObjectAnimator.ofFloat(iv, "alpha", 0.3f, 1f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(iv, "scaleX", 0.2f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(iv, "scaleY", 0.2f, 1f);

        AnimatorSet appearAnimatorSet = new AnimatorSet();
        appearAnimatorSet.playTogether(alpha, scaleX, scaleY);
        appearAnimatorSet.setDuration(3000);

        ValueAnimator valueAnimator = getBezierAnimator(iv);

        animatorSet.playTogether(appearAnimatorSet, valueAnimator);
        animatorSet.setTarget(iv);

        return animatorSet;
    }

    /**
     * 获取贝塞尔曲线的动画
     *
     * @param iv ImageView
     * @return 动画
     */
    private ValueAnimator getBezierAnimator(final ImageView iv) {
        PointF[] pointFS = getPointFs(iv);
        BasEvaluator basEvaluator = new BasEvaluator(pointFS[1], pointFS[2]);
        ValueAnimator animator = ValueAnimator.ofObject(basEvaluator, pointFS[0], pointFS[3]);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF pointF = (PointF) animation.getAnimatedValue();
                iv.setX(pointF.x);
                iv.setY(pointF.y);
                // This also writes alpha on every frame, fading from 1 toward 0 over the path,
                // alongside the appear set's 0.3 to 1 change.
                iv.setAlpha(1 - animation.getAnimatedFraction());
            }
        });
        animator.setTarget(iv);
        animator.setDuration(2500);
        // 设置随机不同的插值器
        animator.setInterpolator(interpolators[new Random().nextInt(4)]);
        return animator;
    }

    private PointF[] getPointFs(ImageView iv) {
        PointF pointF0 = new PointF();
        pointF0.x = mWidth;
        pointF0.y = mHeight;

        PointF pointF1 = new PointF();
        // nextInt needs a positive bound, hence the Math.max(1, …) guards; the x values fall in
        // [0, mWidth).
        pointF1.x = new Random().nextInt(Math.max(1, mWidth));
        // With mHeight 800 this gives y in [600, 1000): the lower half, pushed down by one view
        // height (params.height, 200).
        pointF1.y = new Random().nextInt(Math.max(1, mHeight / 2)) + mHeight / 2 + params.height;//保证第一个控制点在屏幕下半部分

        PointF pointF2 = new PointF();
        pointF2.x = new Random().nextInt(Math.max(1, mWidth));
        // With mHeight 800 this gives y in [0, 400), above the first control point's range.
        pointF2.y = new Random().nextInt(Math.max(1, mHeight / 2));//保证第二个控制点在屏幕上半部分

        PointF pointF3 = new PointF();
        pointF3.x = new Random().nextInt(Math.max(1, mWidth));
        pointF3.y = 0;//终点，在屏幕的顶部

        return new PointF[]{pointF0, pointF1, pointF2, pointF3};
    }

}
