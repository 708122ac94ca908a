/*
 * Moves itself over a touched point, runs a short shrink animation and hides after a delay. When
 * no image is set, it draws its own frame. A single hide runnable, kept as a field, links each
 * show to the later hide.
 */
package com.briritix.wozhua.custom.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * The tap-to-focus marker over the camera preview: startFocus shows it centred on the point,
 * shrinking slightly, and hides it again after a second. Without an image it draws a square frame.
 */
public class FocusImageView extends AppCompatImageView {
    private static final long SHOW_TIME = 1000;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Kept as one instance so removeCallbacks can cancel exactly the hide that was posted earlier.
     */
    private final Runnable hide = () -> setVisibility(View.INVISIBLE);

    public FocusImageView(Context context) {
        this(context, null);
    }

    public FocusImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#FFD54F"));
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        // Starts hidden, so the marker appears only after the first startFocus call.
        setVisibility(View.INVISIBLE);
    }

    public void startFocus(Point point) {
        // Clearing the pending hide and any running scale animation first lets a new tap restart
        // the full second, instead of the marker vanishing early.
        removeCallbacks(hide);
        animate().cancel();
        // Centres the view on the point using its current size: with a width of 80, a tap at x 200
        // gives x 160. Before layout the width is 0, so the corner lands on the point.
        setX(point.x - getWidth() / 2f);
        setY(point.y - getHeight() / 2f);
        setScaleX(1.3f);
        setScaleY(1.3f);
        setVisibility(View.VISIBLE);
        animate().scaleX(1f).scaleY(1f).setDuration(300).start();
        postDelayed(hide, SHOW_TIME);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() == null) {
            // Insetting by half the stroke width keeps the whole line inside the view; at density
            // 3 the stroke is 6 px and the inset is 3 px.
            float inset = paint.getStrokeWidth() / 2;
            canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, paint);
        }
    }
}
