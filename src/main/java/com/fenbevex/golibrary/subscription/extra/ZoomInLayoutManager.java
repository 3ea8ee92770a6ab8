/*
 * Scales the children of a horizontal LinearLayoutManager by their distance from the centre, after
 * each layout pass and each horizontal scroll. In vertical orientation no scaling happens.
 */
package com.fenbevex.golibrary.subscription.extra;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ZoomInLayoutManager extends LinearLayoutManager {
    public ZoomInLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        // Scrolling by 0 moves nothing but still runs the scaling, so children are sized correctly
        // before any scroll happens.
        scrollHorizontallyBy(0, recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int orientation = getOrientation();
        int scrolled = 0;
        if (orientation == HORIZONTAL) {
            scrolled = super.scrollHorizontallyBy(dx, recycler, state);

            // Children shrink from full size at the centre to 0.8 towards the edges
            float midpoint = getWidth() / 2.f;
            float d0 = 0.8f * midpoint;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                float childMidpoint =
                        (getDecoratedRight(child) + getDecoratedLeft(child)) / 2.f;
                float d = Math.min(d0, Math.abs(midpoint - childMidpoint));
                // Example: width 1000 gives midpoint 500 and d0 400. A child centred at 700 has d
                // = 200, so its scale is 1 - 0.2 × 200/400 = 0.9. Any distance of 400 or more
                // clamps to a scale of 0.8.
                float scale = 1 - (1.f - 0.8f) * (d - 0) / (d0 - 0);
                child.setScaleX(scale);
                child.setScaleY(scale);
            }
            return scrolled;
        }
        // In vertical orientation horizontal scrolls are refused and children keep their scale.
        return 0;
    }
}
