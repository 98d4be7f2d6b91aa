/*
 * Arranges child views in wrapping rows. Each visible child goes to the right of the previous one,
 * and a new row starts when the child would cross the right padding edge. onMeasure and onLayout
 * both run the same flow pass, so the measured height and the placed rows always break at the same
 * children. setAdapter rebuilds the children as one CheckBox per adapter item and reports each
 * check change, with the item's index, to the listener.
 */
package com.galvolor.FlowLayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * Lays its children out left to right in rows, starting a new row when the next child does not
 * fit. The gaps come from the horizontal_spacing / vertical_spacing attributes.
 */
public class FlowLayout extends ViewGroup {

    /**
     * position is the adapter index the tag was built from. It is fixed when setAdapter runs.
     */
    public interface TagItemClickListener {
        void onTagChecked(int position, boolean isChecked);
    }

    /**
     * Pixel gap added after every child in a row, and between rows. It is read once in the
     * constructor and defaults to 0.
     */
    private int horizontalSpacing;
    private int verticalSpacing;
    private TagItemClickListener tagItemClickListener;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.FlowLayout);
        horizontalSpacing = a.getDimensionPixelSize(ResourceIds.Styleable.FlowLayout_horizontal_spacing, 0);
        verticalSpacing = a.getDimensionPixelSize(ResourceIds.Styleable.FlowLayout_vertical_spacing, 0);
        // The TypedArray must be recycled after the last read.
        a.recycle();
    }

    /** Replaces the children with one tag per adapter item. */
    public void setAdapter(TagAdapter adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // Every adapter view must be a CheckBox, or the cast throws. Passing a null
            // convertView makes the adapter build a new view each time.
            CheckBox tag = (CheckBox) adapter.getView(i, null, this);
            tag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    // The listener field is read when the event fires, so a listener set after
                    // setAdapter still gets events. A null listener drops them.
                    if (tagItemClickListener != null)
                        tagItemClickListener.onTagChecked(position, isChecked);
                }
            });
            addView(tag);
        }
    }

    public void setTagItemClickListener(TagItemClickListener listener) {
        tagItemClickListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // For AT_MOST and EXACTLY specs this is the spec size, so rows break against the full
        // offered width.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // resolveSize caps the row height at an AT_MOST limit, so rows below that limit fall
        // outside the measured height.
        setMeasuredDimension(width, resolveSize(flow(width, false), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the final width, which may differ from the width seen in onMeasure.
        flow(r - l, true);
    }

    /** Places the children in rows within width (when layout is set) and returns the height used. */
    private int flow(int width, boolean layout) {
        int left = getPaddingLeft();
        int right = width - getPaddingRight();
        int x = left;
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // GONE children take neither space nor spacing. INVISIBLE ones still do.
            if (child.getVisibility() == GONE) continue;
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // The x > left guard puts a child wider than the row alone on its own row instead of
            // wrapping forever. Example: with left 10, right 110, widths 60 and 60 and spacing 8,
            // the second child would end at 138, so it wraps back to x 10.
            if (x > left && x + w > right) {
                x = left;
                y += rowHeight + verticalSpacing;
                rowHeight = 0;
            }
            if (layout) child.layout(x, y, x + w, y + h);
            x += w + horizontalSpacing;
            rowHeight = Math.max(rowHeight, h);
        }
        // With no visible children this is just the top padding plus the bottom padding.
        return y + rowHeight + getPaddingBottom();
    }
}
