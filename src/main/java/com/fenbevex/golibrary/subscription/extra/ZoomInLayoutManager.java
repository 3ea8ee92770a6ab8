package com.fenbevex.golibrary.subscription.extra;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager that scales each child by its distance from the middle on horizontal
 * scrolls, giving a zoom on the centred item.
 */
public class ZoomInLayoutManager extends LinearLayoutManager {
    public ZoomInLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void X0(RecyclerView.v recycler, RecyclerView.a0 state) {
        super.X0(recycler, state);
        // A zero delta runs the scaling loop once after layout, so the first frame is scaled
        // before any scroll happens.
        w1(0, recycler, state);
    }

    @Override
    public int w1(int dx, RecyclerView.v recycler, RecyclerView.a0 state) {
        int orientation = r2();
        int scrolled = 0;
        if (orientation == HORIZONTAL) {
            scrolled = super.w1(dx, recycler, state);

            // Children shrink from full size at the centre to 0.8 towards the edges
            float midpoint = o0() / 2.f;
            float d0 = 0.8f * midpoint;
            for (int i = 0; i < J(); i++) {
                View child = I(i);
                float childMidpoint =
                        (T(child) + Q(child)) / 2.f;
                float d = Math.min(d0, Math.abs(midpoint - childMidpoint));
                // Falls linearly from 1 at the midpoint to 0.8 at distance d0 and stays there.
                // With a midpoint of 500, d0 is 400; a child centred at 300 gets 0.9, one at 50 is
                // capped at 400 and gets 0.8.
                float scale = 1 - (1.f - 0.8f) * (d - 0) / (d0 - 0);
                child.setScaleX(scale);
                child.setScaleY(scale);
            }
            return scrolled;
        }
        return 0;
    }
}
