/*
 * Grid of seats for picking one free seat. A seat counts as free only when its status is exactly
 * "0". Free seats get one tint and no member label; the rest get another tint and the member's
 * name. Tapping a free seat records its id, shows its tick, and passes the seat, its two image
 * views and the adapter's mode and type to the listener, which can restyle the views directly.
 * Earlier ticks stay visible until refresh rebinds the grid.
 */
package com.fenbevex.golibrary.seat.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;

import java.util.List;

/**
 * The seat grid of the seat picker sheets: free seats (status "0") can be tapped, the tapped one is
 * marked and reported to the listener; taken seats show their member and can't be picked.
 */
public class SeatAdapter extends RecyclerView.Adapter<SeatAdapter.Holder> {

    public interface SeatSelectionListener {
        void onSeatSelected(String seatId, String seatNo, ImageView seatImage, ImageView tickImage, String action, String type, String color);
    }

    private final Context context;
    private final List<SeatItem> seats;
    private final SeatSelectionListener listener;
    private final String mode;
    private final String type;
    /**
     * Id of the last tapped free seat. It starts empty and survives rebinds, which keeps that
     * seat's tick shown after refresh.
     */
    private String selectedId = "";

    public SeatAdapter(Context context, List<SeatItem> seats, SeatSelectionListener listener, String mode, String type) {
        this.context = context;
        this.seats = seats;
        this.listener = listener;
        this.mode = mode;
        this.type = type;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.row_seat_pick_m1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final SeatItem seat = seats.get(position);
        // Only the exact string "0" is free, so "1", "00" or a null status all count as taken.
        final boolean free = "0".equals(seat.getStatus());
        holder.seatNo.setText(seat.getSeatNo());
        holder.member.setText(free ? "" : seat.getMemberName());
        holder.seatImage.setColorFilter(free ? Color.rgb(46, 125, 50) : Color.rgb(198, 40, 40));
        // A seat with a null id never gets a tick, because the check needs a non-null id equal to
        // selectedId.
        holder.tick.setVisibility(seat.getId() != null && seat.getId().equals(selectedId) ? View.VISIBLE : View.GONE);
        // Disabling the row and the early return below both stop taken seats from being picked.
        holder.itemView.setEnabled(free);
        holder.itemView.setOnClickListener(v -> {
            if (!free) {
                return;
            }
            selectedId = seat.getId();
            // The tick is set on this holder directly, without rebinding, so the seat ticked
            // before keeps its tick until refresh is called.
            holder.tick.setVisibility(View.VISIBLE);
            // The colour argument is always "green" here, since only free seats reach this call.
            listener.onSeatSelected(seat.getId(), seat.getSeatNo(), holder.seatImage, holder.tick, mode, type, "green");
        });
    }

    /** Redraws the grid, so only the seat picked last shows its mark. */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as no seats, giving an empty grid instead of an exception.
        return seats == null ? 0 : seats.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView seatImage;
        final ImageView tick;
        final TextView seatNo;
        final TextView member;

        Holder(View view) {
            super(view);
            seatImage = view.findViewById(R.id.iv_seat);
            tick = view.findViewById(R.id.iv_seat_tick);
            seatNo = view.findViewById(R.id.tv_seat_no_item);
            member = view.findViewById(R.id.tv_seat_member);
        }
    }
}
