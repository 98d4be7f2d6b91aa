/*
 * Draws a divider drawable between the items of a linear RecyclerView. getItemOffsets reserves the
 * drawable's intrinsic height below each item, or its width to the right, and onDraw paints the
 * drawable into that gap for every child on screen. Both use the orientation fixed at
 * construction.
 */
package com.Valrerel.Carry_S.Expand;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表分割线: draws the drawable after each row (VERTICAL) or each column (HORIZONTAL)
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final boolean vertical;

    public DividerDecoration(Context context, int orientation, int drawableResId) {
        divider = ContextCompat.getDrawable(context, drawableResId);
        // Any orientation other than VERTICAL is treated as horizontal.
        vertical = orientation == LinearLayoutManager.VERTICAL;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item gets the gap, the last one included, so a divider is also drawn after the
        // final item.
        if (vertical) outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        else outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (vertical) {
                // The gap starts below the child's bottom margin. For example, a child ending at
                // 200 px with a 10 px bottom margin and a 2 px divider gets the divider from 210
                // to 212 px, spanning the parent inside its padding.
                int top = child.getBottom() + lp.bottomMargin;
                divider.setBounds(parent.getPaddingLeft(), top,
                        parent.getWidth() - parent.getPaddingRight(), top + divider.getIntrinsicHeight());
            } else {
                int left = child.getRight() + lp.rightMargin;
                divider.setBounds(left, parent.getPaddingTop(),
                        left + divider.getIntrinsicWidth(), parent.getHeight() - parent.getPaddingBottom());
            }
            // An ItemDecoration's onDraw paints beneath the item views, so the divider shows only
            // in the gap the offsets left.
            divider.draw(c);
        }
    }
}
