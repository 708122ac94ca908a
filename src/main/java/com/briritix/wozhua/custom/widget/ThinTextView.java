/*
 * Text view whose one-argument setTextSize also sets the paint's stroke width to a fifth of the
 * size.
 */
package com.briritix.wozhua.custom.widget;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class ThinTextView extends TextView {
    public ThinTextView(Context context) {
        super(context);
    }

    public ThinTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        TextPaint paint = this.getPaint();
        // Size 20 gives a stroke width of 4; the two-argument setTextSize overload is not
        // overridden, so it leaves the stroke as it was.
        paint.setStrokeWidth(size / 5);
    }
}
