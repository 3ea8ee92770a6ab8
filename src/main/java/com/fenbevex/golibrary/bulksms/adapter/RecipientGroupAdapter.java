/*
 * Shows recipient groups as tiles with a label and a member count, and reports a tap to
 * GroupClickListener with the group and its current adapter position. The adapter keeps no
 * selection state and never reads the group's selected flag, so marking a pick is up to the
 * listener.
 */
package com.fenbevex.golibrary.bulksms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;

import java.util.List;

/** Recipient-group tiles of SendBulkMessageNew: label and count; a tap picks the group. */
public class RecipientGroupAdapter extends RecyclerView.Adapter<RecipientGroupAdapter.Holder> {

    public interface GroupClickListener {
        void onGroupSelected(RecipientGroup group, Integer position);
    }

    private final List<RecipientGroup> groups;
    private final GroupClickListener listener;

    public RecipientGroupAdapter(Context context, List<RecipientGroup> groups, GroupClickListener listener) {
        this.groups = groups;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rp_item_recipient_group, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder h, int position) {
        final RecipientGroup g = groups.get(position);
        h.label.setText(g.getLabel());
        // The count is shown as the raw string supplied with the group.
        h.count.setText(g.getCount());
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens instead of being captured at bind, so
                // it follows later moves; it can be RecyclerView.NO_POSITION while the row is
                // being removed.
                listener.onGroupSelected(g, h.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView label, count;

        Holder(View v) {
            super(v);
            label = v.findViewById(R.id.tv_group_label);
            count = v.findViewById(R.id.tv_group_count);
        }
    }
}
