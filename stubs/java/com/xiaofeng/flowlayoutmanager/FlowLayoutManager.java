// Stand-in for xiaofeng FlowLayoutManager (com.xiaofeng.flowlayoutmanager): lays RecyclerView items out in rows that
// wrap at the width, each row aligned left, right or centred; scrolls vertically when the rows are taller than the view.
package com.xiaofeng.flowlayoutmanager;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class FlowLayoutManager extends RecyclerView.LayoutManager {
    private Alignment alignment = Alignment.LEFT;
    private int scrollY, contentHeight;

    public FlowLayoutManager() { setAutoMeasureEnabled(true); }

    public Alignment getAlignment() { return alignment; }

    public void setAlignment(Alignment a) { alignment = a == null ? Alignment.LEFT : a; requestLayout(); }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int left = getPaddingLeft(), avail = getWidth() - left - getPaddingRight();
        int top = getPaddingTop(), rowWidth = 0, rowHeight = 0;
        List<View> row = new ArrayList<>();
        // Every adapter item is attached and laid out on each pass, including rows off screen, and
        // scrolling only shifts them. The library's manager can also limit the number of items per
        // row (maxItemsPerLine, singleItemPerLine), and this stub has no such limit.
        for (int i = 0; i < state.getItemCount(); i++) {
            View v = recycler.getViewForPosition(i);
            addView(v);
            measureChildWithMargins(v, 0, 0);
            int w = widthOf(v);
            if (!row.isEmpty() && rowWidth + w > avail) {
                layoutRow(row, left, avail, rowWidth, top - scrollY);
                top += rowHeight;
                row.clear();
                rowWidth = rowHeight = 0;
            }
            row.add(v);
            rowWidth += w;
            rowHeight = Math.max(rowHeight, heightOf(v));
        }
        layoutRow(row, left, avail, rowWidth, top - scrollY);
        contentHeight = top + rowHeight + getPaddingBottom();
        int max = Math.max(0, contentHeight - getHeight());
        if (scrollY > max) { offsetChildrenVertical(scrollY - max); scrollY = max; }
    }

    private int widthOf(View v) {
        RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) v.getLayoutParams();
        return getDecoratedMeasuredWidth(v) + p.leftMargin + p.rightMargin;
    }

    private int heightOf(View v) {
        RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) v.getLayoutParams();
        return getDecoratedMeasuredHeight(v) + p.topMargin + p.bottomMargin;
    }

    private void layoutRow(List<View> row, int left, int avail, int rowWidth, int top) {
        int x = left + (alignment == Alignment.RIGHT ? avail - rowWidth : alignment == Alignment.CENTER ? (avail - rowWidth) / 2 : 0);
        for (View v : row) {
            int w = widthOf(v);
            layoutDecoratedWithMargins(v, x, top, x + w, top + heightOf(v));
            x += w;
        }
    }

    @Override
    public boolean canScrollVertically() { return contentHeight > getHeight(); }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int target = Math.max(0, Math.min(scrollY + dy, contentHeight - getHeight()));
        int delta = target - scrollY;
        scrollY = target;
        offsetChildrenVertical(-delta);
        return delta;
    }
}
