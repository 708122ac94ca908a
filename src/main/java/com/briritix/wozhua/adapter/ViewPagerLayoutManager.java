/*
 * Keeps one selected page in selectedPosition and selectedReleased. Detaching the selected view
 * marks it released, and the next idle scroll or completed layout that finds a snapped or
 * reattached page selects it anew. drift holds the sign of the last scroll step, so releases can
 * report a direction. The snap helper and the attach listener are bound when the manager joins a
 * RecyclerView, and the listener is removed on detach.
 */
package com.briritix.wozhua.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager that pages: a PagerSnapHelper settles the list on one full page, and the
 * OnViewPagerListener hears when the first page is in place (onInitComplete), when a page leaves
 * the screen (onPageRelease), when a new page has settled (onPageSelected) and while the user drags
 * (onRecyclerPageScroll). A data change lays the pages out anew, which takes the current page off
 * and puts it back: it is released, then selected again once the layout is done.
 */
public class ViewPagerLayoutManager extends LinearLayoutManager {
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private OnViewPagerListener onViewPagerListener;
    private RecyclerView recyclerView;
    /** the last scroll step: positive towards later pages */
    private int drift;
    /**
     * Stays NO_POSITION until the first layout that has children, which is how onLayoutCompleted
     * calls onInitComplete only once.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    /** the selected page was taken off the screen since it was selected */
    private boolean selectedReleased;

    private final RecyclerView.OnChildAttachStateChangeListener childListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
            int position = getPosition(view);
            if (position == selectedPosition) {
                selectedReleased = true;
            }
            if (onViewPagerListener != null) {
                // drift >= 0 reports a move towards later pages. drift starts at 0, so a release
                // before any scroll counts as forward, and a last step of -40 reports false.
                onViewPagerListener.onPageRelease(drift >= 0, position);
            }
        }
    };

    public ViewPagerLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    public void setOnViewPagerListener(OnViewPagerListener listener) {
        this.onViewPagerListener = listener;
    }

    /**
     * The adapter position of the page the list is snapped to, or -1 when there is none.
     */
    public int findSnapPosition() {
        View snapView = snapHelper.findSnapView(this);
        return snapView == null ? RecyclerView.NO_POSITION : getPosition(snapView);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
        snapHelper.attachToRecyclerView(view);
        view.addOnChildAttachStateChangeListener(childListener);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        // Unregistering here keeps a detached list from sending onPageRelease, and clearing
        // recyclerView stops onScrolled from reporting drags.
        view.removeOnChildAttachStateChangeListener(childListener);
        recyclerView = null;
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        // An empty layout changes nothing, so the old selection survives until pages come back.
        if (getChildCount() == 0) {
            return;
        }
        if (selectedPosition == RecyclerView.NO_POSITION) {
            // Once only: the first page laid out is the selected one.
            selectedPosition = getPosition(getChildAt(0));
            selectedReleased = false;
            if (onViewPagerListener != null) {
                onViewPagerListener.onInitComplete();
            }
        } else if (selectedReleased && findViewByPosition(selectedPosition) != null) {
            select(selectedPosition);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        int position = findSnapPosition();
        // Runs only at idle. A newly snapped page is selected, or the same page if it was released
        // meanwhile; a drag that returns to the same page without it leaving the screen gives no
        // callback.
        if (position >= 0 && (position != selectedPosition || selectedReleased)) {
            select(position);
        }
    }

    private void select(int position) {
        selectedPosition = position;
        selectedReleased = false;
        if (onViewPagerListener != null) {
            // The flag is true only for the last page: with 5 items, position 4.
            onViewPagerListener.onPageSelected(position, position == getItemCount() - 1);
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // dy is the requested step, stored before super scrolls, not the amount actually consumed.
        drift = dy;
        onScrolled();
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        drift = dx;
        onScrolled();
        return super.scrollHorizontallyBy(dx, recycler, state);
    }

    private void onScrolled() {
        if (onViewPagerListener != null && recyclerView != null
                && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
            onViewPagerListener.onRecyclerPageScroll();
        }
    }
}
