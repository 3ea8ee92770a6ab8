/*
 * Base adapter for lists loaded a page at a time: subclasses supply the row holder and its
 * binding, and a null entry in the shared list is shown with the loading layout. A scroll listener
 * fires the load-more callback when the last row comes into view. The loading flag keeps the
 * callback from firing again until the caller, having added the next page, calls setLoaded().
 */
package com.fenbevex.golibrary.helper;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;

import java.util.List;

/**
 * A paged list: a null item is shown as the loading row, and scrolling this list to its last row
 * asks the load-more listener once for the next page, until setLoaded() is called.
 */
public abstract class PagingAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface LoadMore {
        void onLoadMore();
    }

    private static final int ROW = 0, LOADING = 1;
    /**
     * The caller's own list is kept, so pages and the loading row appear when the caller adds to
     * that list and notifies the adapter.
     */
    protected final List<T> items;
    private LoadMore loadMore;
    private boolean loading;

    protected PagingAdapter(List<T> items, RecyclerView recyclerView) {
        this.items = items;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                RecyclerView.LayoutManager lm = rv.getLayoutManager();
                // Loading starts only while this adapter is still attached and the list uses a
                // LinearLayoutManager; with any other layout manager, the callback never fires.
                if (!loading && loadMore != null && rv.getAdapter() == PagingAdapter.this && lm instanceof LinearLayoutManager
                        && ((LinearLayoutManager) lm).findLastVisibleItemPosition() >= getItemCount() - 1) {
                    loading = true;
                    loadMore.onLoadMore();
                }
            }
        });
    }

    protected void setLoadMore(LoadMore loadMore) {
        this.loadMore = loadMore;
    }

    public void setLoaded() {
        loading = false;
    }

    /** The holder of a row of items (not the loading row). */
    protected abstract RecyclerView.ViewHolder createRow(LayoutInflater inflater, ViewGroup parent);

    protected abstract void bindRow(RecyclerView.ViewHolder holder, T item);

    @Override
    public int getItemViewType(int position) {
        // Null marks the loading row, so that row gets its own view type and is never passed to
        // bindRow.
        return items.get(position) == null ? LOADING : ROW;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == LOADING) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.rp_item_loading, parent, false)) {
            };
        }
        return createRow(inflater, parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        T item = items.get(position);
        if (item != null) {
            bindRow(holder, item);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
