/*
 * Draws over the list after its children have been drawn. Each frame it learns which view types
 * are sticky from the rows laid out, then finds the sticky row that governs the first visible row.
 * If that row is not itself fully in place, it binds a private holder from the adapter to that
 * position and draws it at the top. The header holder and its bound position are cached, and reset
 * when the adapter changes.
 */
package com.briritix.wozhua.stick;

import android.graphics.Canvas;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps the current sticky row drawn at the top of a vertical list. A row is sticky when its
 * itemView tag is Boolean.TRUE (set by the adapter's holder); the header is the last sticky row at
 * or above the first visible row, drawn from a holder of its own, and the next sticky row pushes
 * it up as it arrives.
 */
public class StickyItemDecoration extends RecyclerView.ItemDecoration {
    /** view type -> sticky, learned from the rows laid out so far */
    private final SparseBooleanArray stickyTypes = new SparseBooleanArray();
    private RecyclerView.Adapter adapter;
    private RecyclerView.ViewHolder header;
    private int headerPosition = RecyclerView.NO_POSITION;

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        RecyclerView.Adapter currentAdapter = parent.getAdapter();
        if (currentAdapter == null || parent.getChildCount() == 0) {
            return;
        }
        // A new adapter makes the learned types and the cached holder invalid, since its view
        // types and bindings may differ from the old adapter's.
        if (currentAdapter != adapter) {
            adapter = currentAdapter;
            stickyTypes.clear();
            header = null;
            headerPosition = RecyclerView.NO_POSITION;
        }
        int top = parent.getPaddingTop();
        int firstPosition = RecyclerView.NO_POSITION;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            // Stickiness is recorded per view type. A type counts as sticky only after one of its
            // rows has been laid out, and until then isSticky returns false for it.
            stickyTypes.put(adapter.getItemViewType(position), Boolean.TRUE.equals(child.getTag()));
            // The first visible row is the lowest position whose bottom is still below the top
            // padding; the children are not assumed to be in position order.
            if (child.getBottom() > top && (firstPosition == RecyclerView.NO_POSITION || position < firstPosition)) {
                firstPosition = position;
            }
        }
        if (firstPosition == RecyclerView.NO_POSITION) {
            return;
        }
        int stickyPosition = RecyclerView.NO_POSITION;
        // Walks back from the first visible row to the nearest sticky row, so the header belongs
        // to the section now on screen.
        for (int position = firstPosition; position >= 0; position--) {
            if (isSticky(position)) {
                stickyPosition = position;
                break;
            }
        }
        if (stickyPosition == RecyclerView.NO_POSITION) {
            return;
        }
        RecyclerView.ViewHolder own = parent.findViewHolderForAdapterPosition(stickyPosition);
        if (own != null && own.itemView.getTop() >= top) {
            // The row itself is fully in place.
            return;
        }
        View headerView = bindHeader(parent, stickyPosition);
        int headerHeight = headerView.getHeight();

        // Example: with top 0, a header 100 px tall and the next sticky row's top at 60, the
        // offset is -40. The header is then drawn from -40 to 60 and meets that row. Once the
        // row's top reaches 0, that row becomes the header.
        int offset = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position > stickyPosition && Boolean.TRUE.equals(child.getTag())
                    && child.getTop() > top && child.getTop() < top + headerHeight) {
                offset = child.getTop() - top - headerHeight;
                break;
            }
        }
        c.save();
        // The clip keeps the header from drawing over the top padding while it is pushed up.
        c.clipRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), parent.getHeight() - parent.getPaddingBottom());
        c.translate(parent.getPaddingLeft(), top + offset);
        headerView.draw(c);
        c.restore();
    }

    private boolean isSticky(int position) {
        return stickyTypes.get(adapter.getItemViewType(position), false);
    }

    @SuppressWarnings("unchecked")
    private View bindHeader(RecyclerView parent, int position) {
        int viewType = adapter.getItemViewType(position);
        // A new holder is created only when the view type changes, and rebinding happens only when
        // the position changes, so scrolling within one section reuses the bound header.
        if (header == null || header.getItemViewType() != viewType) {
            header = adapter.createViewHolder(parent, viewType);
            headerPosition = RecyclerView.NO_POSITION;
        }
        if (headerPosition != position) {
            adapter.bindViewHolder(header, position);
            headerPosition = position;
        }
        View view = header.itemView;
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // A fixed layout height is used as it is; otherwise the view takes the height its content
        // needs at the full list width.
        int heightSpec = lp != null && lp.height > 0
                ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }
}
