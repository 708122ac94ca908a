/*
 * Stand-in for PhotoView 2.x (com.github.chrisbanes.photoview.PhotoView): the served PhotoView 1.2.4
 * (package uk.co.senab.photoview, a zoomable ImageView) under the 2.x class name this project imports.
 * As in 2.x, a tap on the view reaches its OnClickListener: 1.2.4's touch handling takes every touch,
 * so the click listener is also hung on 1.2.4's view-tap listener (set again whenever 1.2.4 makes a new
 * attacher, on re-attach).
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoView extends uk.co.senab.photoview.PhotoView {

    private PhotoViewAttacher.OnViewTapListener mTapToClick;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        mTapToClick = l == null ? null : (view, x, y) -> performClick();
        setOnViewTapListener(mTapToClick);
    }

    @Override
    protected void init() {
        super.init();
        if (mTapToClick != null) {
            setOnViewTapListener(mTapToClick);
        }
    }
}
