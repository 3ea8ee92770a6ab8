/*
 * Maps each DueAmount in the given list to a row inflated from rp_item_due_amount, copying six
 * string fields into text views the holder finds once. Nothing is formatted or added up. The
 * caller's list itself is kept, so the caller's changes appear after a notify call.
 */
package com.fenbevex.golibrary.lists.due;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;

import java.util.List;

/** Rows of ManageDueAmt: member, phone, expiry, bill amount, paid and due. */
public class DueAmountAdapter extends RecyclerView.Adapter<DueAmountAdapter.Holder> {
    private final Context context;
    private final List<DueAmount> items;

    public DueAmountAdapter(Context context, List<DueAmount> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rp_item_due_amount, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder h, int position) {
        // Rows follow list order. The lookup and getItemCount use the same list, so positions stay
        // in range as long as the list changes only together with a notify call.
        DueAmount d = items.get(position);
        h.name.setText(d.getMemberName());
        h.phone.setText(d.getCellPhone());
        h.expiry.setText(d.getExpiryDate());
        h.amount.setText(d.getAmount());
        h.paid.setText(d.getPaidAmount());
        // The due text is taken directly from the item; it is not amount minus paid.
        h.due.setText(d.getDueAmount());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name, phone, expiry, amount, paid, due;

        Holder(View v) {
            super(v);
            name = v.findViewById(R.id.tv_due_name);
            phone = v.findViewById(R.id.tv_due_phone);
            expiry = v.findViewById(R.id.tv_due_expiry);
            amount = v.findViewById(R.id.tv_due_amount);
            paid = v.findViewById(R.id.tv_due_paid);
            due = v.findViewById(R.id.tv_due_due);
        }
    }
}
