/*
 * Binds AttendanceLog rows to item_mem_attendance views, one view per log, in list order. The list
 * is kept by reference and never copied or edited here. The owner changes the list and then
 * notifies the adapter.
 */
package com.fenbevex.golibrary.logs.history.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;

import java.util.List;

/**
 * An attendance log (the member's own, or a member's or staff user's in the report), one row a day:
 * date, first punch, last punch, status and note.
 */
public class AttendanceAdapter extends RecyclerView.Adapter<AttendanceAdapter.Holder> {
    private final List<AttendanceLog> logs;

    public AttendanceAdapter(List<AttendanceLog> logs) {
        this.logs = logs;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mem_attendance, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder h, int position) {
        // Date, status and note are set as given. Only the two times get a label prefix, for
        // example "In: " followed by the log time. The phone field of AttendanceLog is not shown
        // in this row.
        AttendanceLog log = logs.get(position);
        h.date.setText(log.getLogDate());
        h.in.setText("In: " + log.getLogTime());
        h.out.setText("Last: " + log.getLastLogTime());
        h.status.setText(log.getStatus());
        h.note.setText(log.getNote());
    }

    @Override
    public int getItemCount() {
        return logs.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        /**
         * Each view is found once when the row is inflated, so a rebind only sets text.
         */
        final TextView date, in, out, status, note;

        Holder(View v) {
            super(v);
            date = v.findViewById(R.id.tv_matt_date);
            in = v.findViewById(R.id.tv_matt_in);
            out = v.findViewById(R.id.tv_matt_out);
            status = v.findViewById(R.id.tv_matt_status);
            note = v.findViewById(R.id.tv_matt_note);
        }
    }
}
