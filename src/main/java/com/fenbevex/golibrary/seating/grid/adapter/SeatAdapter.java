/*
 * Seat map cells whose colour and marker dot follow each SeatItem's status string. A tap is routed
 * by mode: exactly "Manage" calls onSeatSelected, and any other mode calls onSeatClicked with
 * member details and a plan label. Both hand over the cell's image views so the host can restyle
 * them. A long press on any cell starts the seat allocation screen, whatever the mode or status.
 */
package com.fenbevex.golibrary.seating.grid.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.seat.view.adapter.SeatItem;

import java.util.List;

/**
 * The seat map: one cell per seat, coloured by status (free green, booked red, searched blue).
 * A tap goes to the listener: onSeatSelected from "Manage" (add/delete seats), onSeatClicked from
 * "free" (seat map). A long press opens AllocateSeat to allot or free seats.
 */
public class SeatAdapter extends RecyclerView.Adapter<SeatAdapter.Holder> {

    /**
     * Both methods have empty default bodies. A host implements only the one its mode triggers,
     * and a tap on the other path silently does nothing.
     */
    public interface SeatSelectionListener {
        default void onSeatSelected(String seatId, String seatNumber, ImageView img, ImageView imgDot, String permission, String memberName, String shDate) { }

        default void onSeatClicked(String id, String seatNo, ImageView seatImage, ImageView statusImage, String memberName, String memberID, String planName) { }
    }

    private final Context context;
    private final List<SeatItem> seats;
    private final SeatSelectionListener listener;
    private final String mode;
    private final String planType;

    public SeatAdapter(Context context, List<SeatItem> seats, SeatSelectionListener listener, String mode, String planType) {
        this.context = context;
        this.seats = seats;
        this.listener = listener;
        this.mode = mode;
        this.planType = planType;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.aa_item_seat, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final SeatItem seat = seats.get(position);
        holder.seatNo.setText(seat.getSeatNo());
        // A null status becomes "" so the equals checks below cannot throw. "" then falls through
        // to the free colour.
        String status = seat.getStatus() == null ? "" : seat.getStatus();
        // "1" and "00" each get their own colour. Every other value, including "0", "" and unknown
        // codes, gets the third.
        int color = status.equals("1") ? Color.parseColor("#C62828") : status.equals("00") ? Color.parseColor("#1565C0") : Color.parseColor("#2E7D32");
        holder.seat.setBackgroundColor(color);
        // INVISIBLE rather than GONE keeps the dot's space, so cells stay the same size whether or
        // not it shows. Only "1" and "00" show the dot.
        holder.dot.setVisibility(status.equals("1") || status.equals("00") ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mode must be non-null because it is read on every tap. The match is
                // case-sensitive, so "manage" takes the other branch.
                if (mode.equals("Manage")) {
                    // Manage mode passes empty strings for the permission and date arguments.
                    listener.onSeatSelected(seat.getId(), seat.getSeatNo(), holder.seat, holder.dot, "", seat.getMemberName(), "");
                } else {
                    // The plan label prefers the plan name and falls back to the plan type. A
                    // searched seat built with the six-argument constructor has no plan name, so
                    // its type is shown.
                    listener.onSeatClicked(seat.getId(), seat.getSeatNo(), holder.seat, holder.dot, seat.getMemberName(), seat.getMemberId(),
                            seat.getPlanName() != null ? seat.getPlanName() : seat.getPlanType());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent(context, com.fenbevex.golibrary.seat.activity.AllocateSeat.class);
                // FLAG_ACTIVITY_NEW_TASK lets the launch work even when context is not an
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                // Returning true consumes the long press, so the ordinary click does not also
                // fire.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return seats.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView seat, dot;
        final TextView seatNo;

        Holder(View v) {
            super(v);
            seat = v.findViewById(R.id.iv_seat);
            dot = v.findViewById(R.id.iv_seat_dot);
            seatNo = v.findViewById(R.id.tv_seat_number);
        }
    }
}
