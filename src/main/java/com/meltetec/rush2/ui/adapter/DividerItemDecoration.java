/*
 * Reserves space below each item, and in a grid also to its right, then paints the theme's
 * listDivider drawable into those gaps. The thickness is either the given dp size turned into
 * pixels or the drawable's own height.
 */
package com.meltetec.rush2.ui.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider below each row and, in a grid, also right of each cell.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final int size;

    /**
     * size is the divider's thickness in dp; 0 keeps the divider's own height.
     */
    public DividerItemDecoration(Context context, int size) {
        // Reads listDivider from the context's theme, and the result may be null.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
        // The fallback thickness is the drawable's intrinsic height, at least 1 px, or 1 px when
        // there is no drawable.
        int own = divider == null ? 1 : Math.max(1, divider.getIntrinsicHeight());
        // For example, size 1 on a density 3.0 screen gives 3 px, while size 0 uses the fallback.
        this.size = size > 0 ? Math.round(size * context.getResources().getDisplayMetrics().density) : own;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        boolean grid = parent.getLayoutManager() instanceof GridLayoutManager;
        // The right gap is reserved only under a GridLayoutManager, and the bottom gap always, so
        // that onDraw paints into empty space.
        outRect.set(0, 0, grid ? size : 0, size);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Without a drawable the gaps are still reserved by getItemOffsets, but nothing is painted
        // in them.
        if (divider == null) {
            return;
        }
        boolean grid = parent.getLayoutManager() instanceof GridLayoutManager;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // In a grid the bottom strip reaches size pixels past the cell's right edge, which
            // fills the corner where the bottom and right gaps meet.
            divider.setBounds(child.getLeft(), child.getBottom(), child.getRight() + (grid ? size : 0),
                    child.getBottom() + size);
            divider.draw(c);
            if (grid) {
                divider.setBounds(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom());
                divider.draw(c);
            }
        }
    }
}
