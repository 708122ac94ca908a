/*
 * Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout.SmartRefreshLayout): an adapter onto
 * the served io.github.scwang90:refresh-layout-kernel, which keeps the layout and gestures, with the old
 * names this project calls (setOnLoadmoreListener, finishLoadmore). 1.0.x came with a default header and
 * footer; the kernel has none (and cannot load more without a footer), so this adapter gives it a plain
 * spinner for both. In XML use the kernel's attribute names (for example app:srlEnableLoadMore, not the
 * 1.0.x srlEnableLoadmore).
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * The static block sets the kernel's process-wide default header and footer creators when this
 * class loads, so every kernel layout made afterwards gets a spinner unless it is given its own.
 * The old-style setters wrap each listener so that it receives this adapter as a RefreshLayout.
 * Passing null clears the kernel's listener. The spinners are 32dp, with 16dp of padding above and
 * below.
 */
public class SmartRefreshLayout extends com.scwang.smart.refresh.layout.SmartRefreshLayout implements RefreshLayout {

    static {
        setDefaultRefreshHeaderCreator((context, layout) -> new SpinnerHeader(context));
        setDefaultRefreshFooterCreator((context, layout) -> new SpinnerFooter(context));
    }

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartRefreshLayout setOnRefreshListener(final OnRefreshListener listener) {
        super.setOnRefreshListener(listener == null ? null : refreshLayout -> listener.onRefresh(this));
        return this;
    }

    public SmartRefreshLayout setOnLoadmoreListener(final OnLoadmoreListener listener) {
        super.setOnLoadMoreListener(listener == null ? null : refreshLayout -> listener.onLoadmore(this));
        return this;
    }

    public SmartRefreshLayout finishLoadmore() {
        finishLoadMore();
        return this;
    }

    public SmartRefreshLayout finishLoadmore(int delayed) {
        finishLoadMore(delayed);
        return this;
    }

    /** A spinner in the middle of the header or footer space. */
    private static ProgressBar spinner(Context context, SimpleComponent parent) {
        ProgressBar bar = new ProgressBar(context);
        int size = (int) (32 * context.getResources().getDisplayMetrics().density);
        parent.setPadding(0, size / 2, 0, size / 2);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        parent.addView(bar, params);
        return bar;
    }

    private static class SpinnerHeader extends SimpleComponent implements RefreshHeader {
        SpinnerHeader(Context context) {
            super(context, null, 0);
            spinner(context, this);
        }
    }

    private static class SpinnerFooter extends SimpleComponent implements RefreshFooter {
        SpinnerFooter(Context context) {
            super(context, null, 0);
            spinner(context, this);
        }
    }
}
