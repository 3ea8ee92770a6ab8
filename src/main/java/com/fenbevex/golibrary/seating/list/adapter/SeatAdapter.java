/*
 * Allotment grid where each cell is coloured by status and a tap opens a dialog instead of
 * reporting at once. A seat with status exactly "0" opens a form for member id and plan id and
 * reports action "allot". Any other status, including null or "00", asks to free the seat and
 * reports "free" with its current member. The listener receives only the seat number, member id,
 * plan id and action, so the host performs the change.
 */
package com.fenbevex.golibrary.seating.list.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.seat.view.adapter.SeatItem;

import java.util.List;

/**
 * The allotment grid. Tapping a free seat asks for the member id and plan id and allots it;
 * tapping a booked seat offers to free it. The action goes to the listener.
 */
public class SeatAdapter extends RecyclerView.Adapter<SeatAdapter.Holder> {

    /**
     * The status argument carries the action, "allot" or "free", not the seat's own status.
     */
    public interface SeatActionListener {
        void onSeatAction(String seatNumber, String memberId, String planId, String status);
    }

    private final Context context;
    private final List<SeatItem> seats;
    private final SeatActionListener listener;

    public SeatAdapter(Context context, List<SeatItem> seats, List<SeatItem> allSeats, SeatActionListener listener) {
        this.context = context;
        this.seats = seats;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.aa_item_seat, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final SeatItem seat = seats.get(position);
        holder.seatNo.setText(seat.getSeatNo());
        // A null status becomes "" so the checks cannot throw, and "" then counts as not free.
        final String status = seat.getStatus() == null ? "" : seat.getStatus();
        int color = status.equals("1") ? Color.parseColor("#C62828") : status.equals("00") ? Color.parseColor("#1565C0") : Color.parseColor("#2E7D32");
        holder.seat.setBackgroundColor(color);
        // Every status other than "0" shows the dot, null and unknown codes included.
        holder.dot.setVisibility(status.equals("0") ? View.INVISIBLE : View.VISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status captured at bind time decides which dialog opens, so a later change
                // to the SeatItem takes effect only after rebinding.
                if (status.equals("0")) {
                    askAllotment(seat);
                } else {
                    // The Cancel button gets a null listener, so it only closes the dialog.
                    new AlertDialog.Builder(context)
                            .setTitle("Seat " + seat.getSeatNo())
                            .setMessage("Free this seat of " + seat.getMemberName() + "?")
                            .setPositiveButton("Free", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Freeing passes the seat's current member id and an empty
                                    // plan id.
                                    listener.onSeatAction(seat.getSeatNo(), seat.getMemberId(), "", "free");
                                }
                            })
                            .setNegativeButton("Cancel", null)
                            .show();
                }
            }
        });
    }

    /**
     * Builds the form in code: a vertical layout holding two number fields, shown in a dialog
     * whose Allot button reports the typed values.
     */
    private void askAllotment(final SeatItem seat) {
        LinearLayout form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);
        final EditText memberInput = new EditText(context);
        memberInput.setHint("Member id");
        // The number input type brings up a digit keyboard, but the field can still be left empty.
        memberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        final EditText planInput = new EditText(context);
        planInput.setHint("Plan id");
        planInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        form.addView(memberInput);
        form.addView(planInput);
        new AlertDialog.Builder(context)
                .setTitle("Allot seat " + seat.getSeatNo())
                .setView(form)
                .setPositiveButton("Allot", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Inputs are trimmed and sent even when blank, so member " 12 " with no
                        // plan arrives as ("12", ""). The listener must handle empty ids.
                        listener.onSeatAction(seat.getSeatNo(), memberInput.getText().toString().trim(), planInput.getText().toString().trim(), "allot");
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    @Override
    public int getItemCount() {
        return seats.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        /**
         * Plain View fields are enough because only the background colour and the visibility are
         * set.
         */
        final View seat, dot;
        final TextView seatNo;

        Holder(View v) {
            super(v);
            seat = v.findViewById(R.id.iv_seat);
            dot = v.findViewById(R.id.iv_seat_dot);
            seatNo = v.findViewById(R.id.tv_seat_number);
        }
    }
}
