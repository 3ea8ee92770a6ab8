/*
 * Binds a list of ledger entries to rows inflated from rp_item_ledger, one row per entry. The
 * holder looks up the three text views once, so each bind only sets text and colour. The adapter
 * keeps the caller's list itself rather than a copy, so later changes to that list show after a
 * notify call.
 */
package com.fenbevex.golibrary.ledger.data;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;

import java.util.List;

/** Rows of the balance sheet: date, details, and the amount in green (credit) or red (debit). */
public class LedgerEntryAdapter extends RecyclerView.Adapter<LedgerEntryAdapter.Holder> {
    private final List<LedgerEntry> entries;

    public LedgerEntryAdapter(List<LedgerEntry> entries) {
        this.entries = entries;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rp_item_ledger, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder h, int position) {
        LedgerEntry e = entries.get(position);
        // Only the exact lowercase string credit counts as a credit. Any other type, including
        // null, is shown as a debit rather than throwing.
        boolean credit = "credit".equals(e.getType());
        h.date.setText(e.getDate());
        h.details.setText(e.getDetails());
        // The sign is put in front of the amount text exactly as stored. For example, a credit of
        // 250 shows +250 and a debit of 250 shows -250.
        h.amount.setText((credit ? "+" : "-") + e.getAmount());
        h.amount.setTextColor(credit ? Color.rgb(46, 125, 50) : Color.rgb(198, 40, 40));
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView date, details, amount;

        Holder(View v) {
            super(v);
            date = v.findViewById(R.id.tv_ledger_date);
            details = v.findViewById(R.id.tv_ledger_details);
            amount = v.findViewById(R.id.tv_ledger_amount);
        }
    }
}
