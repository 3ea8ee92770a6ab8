/*
 * Binds HeaderStat tiles from a list, each showing its title and count, and passes taps to
 * HeaderClickListener with the tile's key and current position. Tiles are inflated with the
 * context given to the constructor, not the parent's, so that context's theme styles them.
 */
package com.fenbevex.golibrary.lists.header;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;

import java.util.List;

/**
 * The row of counter tiles above a member list. Tapping a tile hands its key and position to the
 * screen, which loads that list.
 */
public class HeaderStatAdapter extends RecyclerView.Adapter<HeaderStatAdapter.Holder> {

    public interface HeaderClickListener {
        void onHeaderClick(String key, Integer index);
    }

    private final Context context;
    private final List<HeaderStat> items;
    private final HeaderClickListener listener;
    private final String mode;

    public HeaderStatAdapter(Context context, List<HeaderStat> items, HeaderClickListener listener, String mode) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.mode = mode;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.row_header_stat_m1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // The item is captured on each bind, and a recycled holder is bound again, so a tap always
        // uses the tile currently shown.
        final HeaderStat item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.count.setText(item.getCount());
        // The position is read at tap time, not when the row was bound, so it stays right after
        // items move. It is boxed into the Integer parameter and can be -1 (NO_POSITION) while the
        // row is being removed.
        holder.itemView.setOnClickListener(v -> listener.onHeaderClick(item.getKey(), holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView count;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_header_title);
            count = view.findViewById(R.id.tv_header_count);
        }
    }
}
