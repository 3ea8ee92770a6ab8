/*
 * Shows UserLogEntry rows on top of PagingAdapter, which receives the list and the RecyclerView.
 * This class supplies the row layout and the binding, and gives two of the paging calls its own
 * names. A caller registers with setOnLoadMoreListener and adds the next page when asked. It then
 * calls finishLoading so that a further page can be requested.
 */
package com.fenbevex.golibrary.logs.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.PagingAdapter;

import java.util.List;

/**
 * Lists log entries; a null entry is shown as a loading row. When the list is scrolled to its
 * end, the load-more listener is asked once for the next page, until finishLoading is called.
 */
public class UserLogAdapter extends PagingAdapter<UserLogEntry> {

    /**
     * Adds nothing to LoadMore; it gives callers a listener type named on this adapter.
     */
    public interface LoadMoreListener extends LoadMore {
    }

    /**
     * context is accepted but neither stored nor used. Only the list and the RecyclerView reach
     * the base class.
     */
    public UserLogAdapter(Context context, List<UserLogEntry> entries, RecyclerView recyclerView) {
        super(entries, recyclerView);
    }

    public void setOnLoadMoreListener(LoadMoreListener listener) {
        setLoadMore(listener);
    }

    /**
     * Until this is called after a page arrives, no further page is requested.
     */
    public void finishLoading() {
        setLoaded();
    }

    @Override
    protected RecyclerView.ViewHolder createRow(LayoutInflater inflater, ViewGroup parent) {
        return new Holder(inflater.inflate(R.layout.aa_item_user_log, parent, false));
    }

    /**
     * The cast relies on createRow having built this row's holder as a Holder.
     */
    @Override
    protected void bindRow(RecyclerView.ViewHolder holder, UserLogEntry e) {
        Holder h = (Holder) holder;
        h.page.setText(e.getPageName());
        h.action.setText(e.getActionType());
        h.time.setText(e.getLogTime());
        h.details.setText(e.getDetails());
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView page, action, time, details;

        Holder(View v) {
            super(v);
            page = v.findViewById(R.id.tv_log_page);
            action = v.findViewById(R.id.tv_log_action);
            time = v.findViewById(R.id.tv_log_time);
            details = v.findViewById(R.id.tv_log_details);
        }
    }
}
