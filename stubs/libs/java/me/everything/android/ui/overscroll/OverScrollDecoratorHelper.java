package me.everything.android.ui.overscroll;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for me.everything:overscroll-decor-android (not served here): instead of the
 * library's bounce, the list gets the platform's own over-scroll effect.
 */
public class OverScrollDecoratorHelper {

    public static void setUpOverScroll(RecyclerView recyclerView, int orientation) {
        recyclerView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
    }
}
