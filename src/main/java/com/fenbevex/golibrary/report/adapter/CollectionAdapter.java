/*
 * Read-only list of collected payments. Each CollectionEntry becomes one row of date, member name,
 * invoice number, payment method and amount, set straight from its getters. No click handling is
 * attached, and the entry's card, cheque and online-method fields are not shown.
 */
package com.fenbevex.golibrary.report.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;

import java.util.List;

/** Rows of the collection lists (CollectionReport, CReport): date, member, invoice, method, amount. */
public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.Holder> {
    private final List<CollectionEntry> entries;

    /**
     * Only the entry list is kept. It is held by reference, so the caller must notify the adapter
     * after changing it.
     */
    public CollectionAdapter(List<CollectionEntry> entries, RecyclerView recyclerView) {
        this.entries = entries;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rp_item_collection, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder h, int position) {
        // Each value goes in unchanged. TextView shows a null text as empty, so unset fields leave
        // blank cells rather than "null".
        CollectionEntry e = entries.get(position);
        h.date.setText(e.getEntryDate());
        h.name.setText(e.getMemberName());
        h.invoice.setText(e.getInvoiceNo());
        h.method.setText(e.getPaymentMethod());
        h.amount.setText(e.getAmount());
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView date, name, invoice, method, amount;

        Holder(View v) {
            super(v);
            date = v.findViewById(R.id.tv_coll_date);
            name = v.findViewById(R.id.tv_coll_name);
            invoice = v.findViewById(R.id.tv_coll_invoice);
            method = v.findViewById(R.id.tv_coll_method);
            amount = v.findViewById(R.id.tv_coll_amount);
        }
    }
}
