/*
 * Binds batch records to the shared MasterRowHolder row used by master lists. Each row shows the
 * batch name and a line with its times, limit and available places. The delete button is always
 * hidden, and the edit button shows only when from equals "batch"; it then opens AddBatch with the
 * row's BatchItem as "batchdata". A long press passes the item and the from string to
 * BatchClickListener.
 */
package com.fenbevex.golibrary.batches.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.helper.MasterRowHolder;

import java.util.List;

/**
 * Lists batches with their times and free places. A long press goes to the listener; from the
 * batch list ("batch") a tap opens AddBatch with "batchdata" to edit the batch.
 */
public class BatchAdapter extends RecyclerView.Adapter<MasterRowHolder> {

    public interface BatchClickListener {
        void onItemLongClick(BatchItem item, String from);
    }

    private final Context context;
    private final List<BatchItem> batches;
    private final BatchClickListener listener;
    /**
     * Screen tag: "batch" shows the edit button and any other value hides it. It must not be null,
     * since bind calls from.equals.
     */
    private final String from;

    public BatchAdapter(Context context, List<BatchItem> batches, BatchClickListener listener, String from) {
        this.context = context;
        this.batches = batches;
        this.listener = listener;
        this.from = from;
    }

    @Override
    public MasterRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MasterRowHolder(parent);
    }

    @Override
    public void onBindViewHolder(MasterRowHolder holder, int position) {
        final BatchItem item = batches.get(position);
        holder.title.setText(item.getBatch());
        // E.g. times "09:00" and "12:00", limit "20" and available "5" give "09:00 - 12:00, limit
        // 20, available 5".
        holder.details.setText(item.getFromTime() + " - " + item.getToTime() + ", limit " + item.getLimit() + ", available " + item.getAvailable());
        holder.delete.setVisibility(View.GONE);
        holder.edit.setVisibility(from.equals("batch") ? View.VISIBLE : View.GONE);
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, com.fenbevex.golibrary.batch.activity.AddBatch.class);
                intent.putExtra("batchdata", item);
                // Starting an activity from a context that is not an activity needs NEW_TASK, and
                // the adapter only holds a plain Context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onItemLongClick(item, from);
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // Unlike the picker adapter's count, this one requires a non-null list.
        return batches.size();
    }
}
