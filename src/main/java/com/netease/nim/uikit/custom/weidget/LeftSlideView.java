/*
 * List item that scrolls horizontally to reveal two action buttons, deleteTv and deFriendTv, at
 * its right edge. onMeasure finds the buttons once, and onLayout resets the scroll and records
 * their combined width as the open distance. Touch down and move notify the listener. Release or
 * cancel snaps the item fully open or fully closed through changeScrollx. openMenu and closeMenu
 * do the same snap programmatically and track the state in isOpen. A listener must be set before
 * any touch or open, because it is called without a null check.
 */
package com.netease.nim.uikit.custom.weidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.netease.nim.uikit.R;

public class LeftSlideView extends HorizontalScrollView {
    private TextView deleteTv, deFriendTv;
    private Boolean once = false;
    private Boolean isOpen = false;
    private int mScrollWidth;
    private IonSlidingButtonListener mIonSlidingButtonListener;
    /**
     * onDownOrMove fires on every down and move event. onMenuIsOpen fires whenever the menu snaps
     * open, by touch or through openMenu.
     */
    public interface IonSlidingButtonListener {
        void onMenuIsOpen(View view);

        void onDownOrMove(LeftSlideView slidingButtonView);
    }

    public void setSlidingButtonListener(IonSlidingButtonListener iSlidingButtonListener
    ) {
        mIonSlidingButtonListener = iSlidingButtonListener;
    }

    /**
     * Only this constructor disables over-scroll. The other two call the superclass constructors
     * directly.
     */
    public LeftSlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
    }

    public LeftSlideView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public LeftSlideView(Context context) {
        super(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The button lookups run only on the first measure pass, which is after the layout's
        // children exist.
        if (!once) {
            deleteTv = findViewById(R.id.deleteTv);
            deFriendTv = findViewById(R.id.deFriendTv);
            once = true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // On a size change the item starts closed, and the open distance is the sum of both button
        // widths, e.g. 80 + 120 = 200 px.
        if (changed) {
            //隐藏布局
            scrollTo(0, 0);
            mScrollWidth = deleteTv.getWidth()+deFriendTv.getWidth();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:
                mIonSlidingButtonListener.onDownOrMove(this);
                break;
            case MotionEvent.ACTION_MOVE:
                mIonSlidingButtonListener.onDownOrMove(this);

                break;
            case MotionEvent.ACTION_UP:
                // The event is consumed here so the superclass fling does not move the item after
                // the snap.
                changeScrollx();
                return true;
            case MotionEvent.ACTION_CANCEL:
                changeScrollx();
                return true;
        }

        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        deFriendTv.setTranslationX(1);
    }

    public void changeScrollx() {
        // Half the open distance is the threshold. With mScrollWidth 200, a release at scrollX 120
        // opens to 200, while 90 closes to 0.
        if (getScrollX() >= (mScrollWidth / 2)) {

            this.smoothScrollTo(mScrollWidth, 0);
            isOpen = true;
            // Unlike openMenu, this path does not check isOpen, so every snap-open notifies the
            // listener again.
            mIonSlidingButtonListener.onMenuIsOpen(this);
        } else {
            this.smoothScrollTo(0, 0);
            isOpen = false;

        }

    }

    public void openMenu() {
        // The guard avoids a redundant scroll and a duplicate onMenuIsOpen call.
        if (isOpen) {
            return;
        }
        this.smoothScrollTo(mScrollWidth, 0);
        isOpen = true;
        mIonSlidingButtonListener.onMenuIsOpen(this);
    }


    public void closeMenu() {
        if (!isOpen) {
            return;
        }
        this.smoothScrollTo(0, 0);
        isOpen = false;
    }

}
