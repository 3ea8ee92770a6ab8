package com.fenbevex.golibrary.history.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;

import java.util.List;

/**
 * Message history rows ("sms": parts count; "mms": WhatsApp type); a null item is the loading row.
 * Scrolling to the last row asks the OnLoadMoreListener for the next page until setLoaded().
 */
public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private static final int ROW = 0, LOADING = 1;
    private final List<HistoryItem> items;
    private final String kind;
    private OnLoadMoreListener loadMoreListener;
    private boolean loading;

    public HistoryAdapter(List<HistoryItem> items, String kind, RecyclerView recyclerView) {
        this.items = items;
        this.kind = kind;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                RecyclerView.LayoutManager lm = rv.getLayoutManager();
                if (lm instanceof LinearLayoutManager && !loading && loadMoreListener != null
                        && ((LinearLayoutManager) lm).findLastVisibleItemPosition() >= getItemCount() - 1) {
                    loading = true;
                    loadMoreListener.onLoadMore();
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setLoaded() {
        loading = false;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) == null ? LOADING : ROW;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == LOADING) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.rp_item_loading, parent, false)) {
            };
        }
        return new Holder(inflater.inflate(R.layout.rp_item_history, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof Holder)) {
            return;
        }
        Holder h = (Holder) holder;
        HistoryItem item = items.get(position);
        h.mobile.setText(item.getMobileNo());
        h.date.setText(item.getDateTime());
        h.message.setText(item.getMessage());
        h.extra.setText("sms".equals(kind) ? "Messages: " + item.getNoOfMsg() : item.getType());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView mobile, date, message, extra;

        Holder(View v) {
            super(v);
            mobile = v.findViewById(R.id.tv_hist_mobile);
            date = v.findViewById(R.id.tv_hist_date);
            message = v.findViewById(R.id.tv_hist_message);
            extra = v.findViewById(R.id.tv_hist_extra);
        }
    }
}
