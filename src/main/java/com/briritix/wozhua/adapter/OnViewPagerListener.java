/*
 * Callbacks for a paged view: setup done, page released or selected, and scrolling.
 */
package com.briritix.wozhua.adapter;

public interface OnViewPagerListener {
    void onInitComplete();
    void onPageRelease(boolean isNext, int position);
    void onPageSelected(int position, boolean isBottom);
    void onRecyclerPageScroll();
}
