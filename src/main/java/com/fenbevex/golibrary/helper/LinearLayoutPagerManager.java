/*
 * Forces each child's width (horizontal) or height (vertical) to the list's inner size divided by
 * itemsPerPage. It does this by rewriting layout params whenever they are made and rejecting
 * params of any other size, so RecyclerView makes new ones. Before the list has been measured, the
 * size is zero or less and params are left as they are.
 */
package com.fenbevex.golibrary.helper;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager that sizes each item so that itemsPerPage items fill the list's width
 * (or height, when vertical).
 */
public class LinearLayoutPagerManager extends LinearLayoutManager {
    private final float itemsPerPage;

    public LinearLayoutPagerManager(Context context, int orientation, boolean reverseLayout, float itemsPerPage) {
        super(context, orientation, reverseLayout);
        this.itemsPerPage = itemsPerPage;
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        // A false result makes RecyclerView replace the params through generateLayoutParams(lp),
        // which applies the size.
        return super.checkLayoutParams(lp) && sized(lp);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return setSize(super.generateDefaultLayoutParams());
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, android.util.AttributeSet attrs) {
        return setSize(super.generateLayoutParams(c, attrs));
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(android.view.ViewGroup.LayoutParams lp) {
        return setSize(super.generateLayoutParams(lp));
    }

    private int itemSize() {
        int space = getOrientation() == HORIZONTAL
                ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom();
        // For a list 1000 pixels wide with 20 pixels of padding on each side and itemsPerPage 2.5,
        // each item is 960 / 2.5 = 384 pixels.
        return Math.round(space / itemsPerPage);
    }

    private boolean sized(RecyclerView.LayoutParams lp) {
        int size = itemSize();
        return size <= 0 || (getOrientation() == HORIZONTAL ? lp.width == size : lp.height == size);
    }

    private RecyclerView.LayoutParams setSize(RecyclerView.LayoutParams lp) {
        int size = itemSize();
        if (size <= 0) {
            return lp;
        }
        if (getOrientation() == HORIZONTAL) {
            lp.width = size;
        } else {
            lp.height = size;
        }
        return lp;
    }
}
