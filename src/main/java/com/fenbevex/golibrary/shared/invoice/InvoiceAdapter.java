/*
 * Binds each InvoiceItem to one row of labelled text lines, and a null field hides its line, so
 * one layout shows whichever fields the caller filled. A row tap passes the item's id, its invoice
 * number and the adapter-wide name to the selection listener. That happens only when a listener
 * exists and the mode is not "View_Only".
 */
package com.fenbevex.golibrary.shared.invoice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.shared.invoicelist.InvoiceListAdapter;

import java.util.List;

/**
 * A member's invoices, one row each. A value that was never set hides its line, so the same row
 * serves the dashboard (amounts, total, balance) and the staff profile (date, number, paid, action).
 * Tapping a row reports it to the listener unless the mode is "View_Only".
 */
public class InvoiceAdapter extends RecyclerView.Adapter<InvoiceAdapter.Holder> {

    private final Context context;
    private final List<InvoiceItem> items;
    /**
     * The same name is sent with every row's tap; it is not a per-invoice value.
     */
    private final String name;
    private final InvoiceListAdapter.InvoiceSelectListener listener;
    private final String mode;

    public InvoiceAdapter(Context context, List<InvoiceItem> items) {
        // The short constructor has no listener and uses "View_Only", so its rows ignore taps.
        this(context, items, "", "", "", "", null, "View_Only");
    }

    public InvoiceAdapter(Context context, List<InvoiceItem> items, String memberRowId, String memberNo, String name,
                          String appType, InvoiceListAdapter.InvoiceSelectListener listener, String mode) {
        this.context = context;
        this.items = items;
        this.name = name;
        this.listener = listener;
        this.mode = mode;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, since RecyclerView attaches the row itself.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mem_invoice, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder h, int position) {
        // Final so the click lambda captures the invoice bound at this position.
        final InvoiceItem item = items.get(position);
        show(h.date, "Date: ", item.getEntryDate());
        show(h.invoiceNo, "Invoice: ", item.getInvoiceNo());
        show(h.amount, "Amount: ", item.getAmount());
        show(h.discount, "Discount: ", item.getDiscount());
        show(h.tax, "Tax: ", item.getTax());
        show(h.fee, "Enrollment fee: ", item.getEnrollmentFee());
        show(h.total, "Total: ", item.getTotal());
        show(h.paid, "Paid: ", item.getPaid());
        show(h.balance, "Balance: ", item.getBalance());
        // The action line gets no label, only its own text.
        show(h.action, "", item.getAction());
        // The click listener is set again on every bind, so a recycled holder reports the invoice
        // it now shows.
        h.itemView.setOnClickListener(v -> {
            // The mode is compared from the literal side, so a null mode counts as not view-only.
            if (listener != null && !"View_Only".equals(mode)) {
                listener.onInvoiceSelected(item.getId(), item.getInvoiceNo(), name);
            }
        });
    }

    private static void show(TextView view, String label, String value) {
        // An empty string still counts as set and shows the label alone, e.g. "Paid: ". Only null
        // hides the line.
        view.setVisibility(value == null ? View.GONE : View.VISIBLE);
        // Text is cleared when hidden, so a recycled row never carries an earlier invoice's value.
        view.setText(value == null ? "" : label + value);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the ten text views once per inflated row, so binding does no view searches.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView date, invoiceNo, amount, discount, tax, fee, total, paid, balance, action;

        Holder(View v) {
            super(v);
            date = v.findViewById(R.id.tv_inv_date);
            invoiceNo = v.findViewById(R.id.tv_inv_no);
            amount = v.findViewById(R.id.tv_inv_amount);
            discount = v.findViewById(R.id.tv_inv_discount);
            tax = v.findViewById(R.id.tv_inv_tax);
            fee = v.findViewById(R.id.tv_inv_fee);
            total = v.findViewById(R.id.tv_inv_total);
            paid = v.findViewById(R.id.tv_inv_paid);
            balance = v.findViewById(R.id.tv_inv_balance);
            action = v.findViewById(R.id.tv_inv_action);
        }
    }
}
