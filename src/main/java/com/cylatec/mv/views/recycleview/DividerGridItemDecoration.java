/*
 * Gives each grid cell offsets so that columns share the gap evenly, with no gap at the outer
 * edges, and every row after the first gets the full gap on top. The gap is set in dp and turned
 * into pixels on each call using the screen density.
 */
package com.cylatec.mv.views.recycleview;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps between the cells of a grid, none at its outer edges.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    private final float density;
    /**
     * Zero until set, which gives no gaps.
     */
    private int spaceLength;

    public DividerGridItemDecoration(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    /** The gap, in dp. */
    public void setSpaceLength(int spaceLength) {
        this.spaceLength = spaceLength;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int space = Math.round(spaceLength * density);
        int spanCount = parent.getLayoutManager() instanceof GridLayoutManager
                ? ((GridLayoutManager) parent.getLayoutManager()).getSpanCount() : 1;
        int position = parent.getChildAdapterPosition(view);
        // A negative position means the view has no adapter position, so it gets no offsets.
        if (position < 0) {
            return;
        }
        int column = position % spanCount;
        // The right offset of one cell and the left offset of the next always add up to one gap,
        // and every column loses the same width. For example, 3 columns and a 30 px gap give
        // (left, right) of (0, 20), (10, 10) and (20, 0).
        outRect.left = column * space / spanCount;
        outRect.right = space - (column + 1) * space / spanCount;
        // Columns and rows come from the position alone, so they match the layout only when each
        // item takes one span.
        outRect.top = position >= spanCount ? space : 0;
    }
}
