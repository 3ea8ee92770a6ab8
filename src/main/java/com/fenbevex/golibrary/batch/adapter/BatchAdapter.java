/*
 * Binds batch records to the row_batch_pick_m1 rows of a picker list. Each bind writes the batch
 * name and a details line, then sets a click handler that passes the row's batch and the mode
 * string fixed at construction to BatchClickListener. This lets one listener tell which picking
 * context a tap came from.
 */
package com.fenbevex.golibrary.batch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.batches.adapter.BatchItem;

import java.util.List;

/**
 * The batch picker list: each row shows a batch with its times and free places; tapping a row
 * reports it to the listener with the adapter's mode as the action.
 */
public class BatchAdapter extends RecyclerView.Adapter<BatchAdapter.Holder> {

    public interface BatchClickListener {
        void onBatchClicked(BatchItem item, String action);
    }

    private final Context context;
    private final List<BatchItem> batches;
    private final BatchClickListener listener;
    /**
     * Passed back unchanged as the action of every click; the adapter itself never inspects it.
     */
    private final String mode;

    public BatchAdapter(Context context, List<BatchItem> batches, BatchClickListener listener, String mode) {
        this.context = context;
        this.batches = batches;
        this.listener = listener;
        this.mode = mode;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.row_batch_pick_m1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final BatchItem item = batches.get(position);
        holder.name.setText(item.getBatch());
        // Details read "from - to  (available)", e.g. "09:00", "12:00" and "5" give "09:00 - 12:00
        // (5)".
        holder.details.setText(item.getFromTime() + " - " + item.getToTime() + "  (" + item.getAvailable() + ")");
        // The listener is set again on each bind because rows are recycled; capturing item ties
        // the tap to the batch the row shows now.
        holder.itemView.setOnClickListener(v -> listener.onBatchClicked(item, mode));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return batches == null ? 0 : batches.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView details;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_batch_name);
            details = view.findViewById(R.id.tv_batch_details);
        }
    }
}
