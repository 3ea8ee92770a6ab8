package com.fenbevex.golibrary.logs.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;

import java.util.List;

/**
 * Lists log entries; a null entry is shown as a loading row. When the list is scrolled to its
 * end, the load-more listener is asked once for the next page, until finishLoading is called.
 */
public class UserLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface LoadMoreListener {
        void onLoadMore();
    }

    private final Context context;
    private final List<UserLogEntry> entries;
    private LoadMoreListener loadMoreListener;
    private boolean loading;

    public UserLogAdapter(Context context, List<UserLogEntry> entries, RecyclerView recyclerView) {
        this.context = context;
        this.entries = entries;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
                if (!loading && loadMoreListener != null && rv.getAdapter() == UserLogAdapter.this
                        && lm.findLastVisibleItemPosition() >= getItemCount() - 1) {
                    loading = true;
                    loadMoreListener.onLoadMore();
                }
            }
        });
    }

    public void setOnLoadMoreListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void finishLoading() {
        loading = false;
    }

    @Override
    public int getItemViewType(int position) {
        return entries.get(position) == null ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == 1) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.aa_item_loading, parent, false)) { };
        }
        return new Holder(inflater.inflate(R.layout.aa_item_user_log, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof Holder) {
            UserLogEntry e = entries.get(position);
            Holder h = (Holder) holder;
            h.page.setText(e.getPageName());
            h.action.setText(e.getActionType());
            h.time.setText(e.getLogTime());
            h.details.setText(e.getDetails());
        }
    }

    @Override
    public int getItemCount() {
        return entries.size();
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
