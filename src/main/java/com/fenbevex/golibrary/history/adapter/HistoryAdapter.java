/*
 * Adapter for the message history list: it builds history rows and fills in the mobile number,
 * date and message of each item, with the fourth field chosen by the kind given at construction.
 * Paging and the loading row come from PagingAdapter.
 */
package com.fenbevex.golibrary.history.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.PagingAdapter;

import java.util.List;

/**
 * Message history rows ("sms": parts count; "mms": WhatsApp type); a null item is the loading row.
 * Scrolling to the last row asks the OnLoadMoreListener for the next page until setLoaded().
 */
public class HistoryAdapter extends PagingAdapter<HistoryItem> {

    /**
     * An alias of LoadMore, so callers register through setOnLoadMoreListener.
     */
    public interface OnLoadMoreListener extends LoadMore {
    }

    private final String kind;

    public HistoryAdapter(List<HistoryItem> items, String kind, RecyclerView recyclerView) {
        // The RecyclerView is passed on so the base class can watch its scrolling and ask for the
        // next page.
        super(items, recyclerView);
        this.kind = kind;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        setLoadMore(loadMoreListener);
    }

    @Override
    protected RecyclerView.ViewHolder createRow(LayoutInflater inflater, ViewGroup parent) {
        return new Holder(inflater.inflate(R.layout.rp_item_history, parent, false));
    }

    @Override
    protected void bindRow(RecyclerView.ViewHolder holder, HistoryItem item) {
        Holder h = (Holder) holder;
        h.mobile.setText(item.getMobileNo());
        h.date.setText(item.getDateTime());
        h.message.setText(item.getMessage());
        // Kind "sms" shows text such as "Messages: 3" from the parts count; any other kind, such
        // as "mms", shows the item's type.
        h.extra.setText("sms".equals(kind) ? "Messages: " + item.getNoOfMsg() : item.getType());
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
