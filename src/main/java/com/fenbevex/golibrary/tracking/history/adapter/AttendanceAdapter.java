package com.fenbevex.golibrary.tracking.history.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.logs.history.adapter.AttendanceLog;

import java.util.List;

/**
 * Lists attendance log rows: date, in time, out time and status.
 */
public class AttendanceAdapter extends RecyclerView.Adapter<AttendanceAdapter.Holder> {
    private final List<AttendanceLog> logs;

    public AttendanceAdapter(List<AttendanceLog> logs) {
        this.logs = logs;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_item_attendance_log, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        AttendanceLog log = logs.get(position);
        holder.date.setText(log.getLogDate());
        holder.in.setText(log.getLogTime());
        holder.out.setText(log.getLastLogTime());
        holder.status.setText(log.getStatus());
    }

    @Override
    public int getItemCount() {
        return logs.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView date, in, out, status;

        Holder(View v) {
            super(v);
            date = v.findViewById(R.id.tv_log_date);
            in = v.findViewById(R.id.tv_log_in);
            out = v.findViewById(R.id.tv_log_out);
            status = v.findViewById(R.id.tv_log_status);
        }
    }
}
