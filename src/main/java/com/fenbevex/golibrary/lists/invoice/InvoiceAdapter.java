/*
 * Lists invoices with a check box each and stores only the set of unticked invoice numbers, so
 * every invoice counts as ticked until the user unticks it. Each toggle updates that set and tells
 * InvoiceSelectionListener which invoice number was added or removed.
 */
package com.fenbevex.golibrary.lists.invoice;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.invoicelist.adapter.Invoice;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The invoices of a deleted member, each with a check box; all start checked (the screen starts
 * with every invoice selected) and each toggle is reported by invoice number.
 */
public class InvoiceAdapter extends RecyclerView.Adapter<InvoiceAdapter.Holder> {

    public interface InvoiceSelectionListener {
        void onInvoiceAdded(String invoiceNo);

        void onInvoiceRemoved(String invoiceNo);
    }

    private final List<Invoice> invoices;
    private final InvoiceSelectionListener listener;
    /**
     * Storing unticked numbers instead of ticked ones makes every box start ticked without filling
     * the set first. The invoice number is the key, so two invoices with the same number share one
     * state.
     */
    private final Set<String> unchecked = new HashSet<>();

    public InvoiceAdapter(List<Invoice> invoices, InvoiceSelectionListener listener) {
        this.invoices = invoices;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_invoice_select_m1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final Invoice invoice = invoices.get(position);
        holder.invoiceNo.setText(invoice.getInvoiceNo());
        holder.details.setText(invoice.getEntryDate() + "  " + invoice.getPlanName() + "  " + invoice.getPaidAmount());
        // The listener is removed before setChecked so that a recycled row does not report its
        // restored state as a user toggle.
        holder.check.setOnCheckedChangeListener(null);
        // A box is ticked unless its number is in unchecked, so a new list shows every box ticked.
        holder.check.setChecked(!unchecked.contains(invoice.getInvoiceNo()));
        // Example: unticking invoice 5 adds it to unchecked and calls onInvoiceRemoved. Ticking it
        // again removes it from the set and calls onInvoiceAdded.
        holder.check.setOnCheckedChangeListener((button, checked) -> {
            if (checked) {
                unchecked.remove(invoice.getInvoiceNo());
                listener.onInvoiceAdded(invoice.getInvoiceNo());
            } else {
                unchecked.add(invoice.getInvoiceNo());
                listener.onInvoiceRemoved(invoice.getInvoiceNo());
            }
        });
    }

    @Override
    public int getItemCount() {
        return invoices.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final CheckBox check;
        final TextView invoiceNo;
        final TextView details;

        Holder(View view) {
            super(view);
            check = view.findViewById(R.id.chk_invoice);
            invoiceNo = view.findViewById(R.id.tv_invoice_no);
            details = view.findViewById(R.id.tv_invoice_details);
        }
    }
}
