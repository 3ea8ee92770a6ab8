package com.fenbevex.golibrary.data.plan;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;

import java.util.List;

/**
 * The plans a member bought, one row each: name, period, invoice and its amounts.
 */
public class PlanAdapter extends RecyclerView.Adapter<PlanAdapter.Holder> {

    private final List<PlanItem> items;

    public PlanAdapter(List<PlanItem> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mem_myplan, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder h, int position) {
        PlanItem item = items.get(position);
        h.name.setText(item.getPlanName());
        h.period.setText(item.getStartDate() + " - " + item.getEndDate());
        h.invoiceNo.setText("Invoice: " + item.getInvoiceNo());
        h.amount.setText("Plan amount: " + item.getPlanAmount());
        h.discount.setText("Discount: " + item.getDiscountAmount());
        h.tax.setText("Tax: " + item.getTaxAmount());
        h.total.setText("Total: " + item.getTotal());
        h.paid.setText("Paid: " + item.getPaidAmount());
        h.due.setText("Due: " + item.getDueAmount());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name, period, invoiceNo, amount, discount, tax, total, paid, due;

        Holder(View v) {
            super(v);
            name = v.findViewById(R.id.tv_myplan_name);
            period = v.findViewById(R.id.tv_myplan_period);
            invoiceNo = v.findViewById(R.id.tv_myplan_invoice);
            amount = v.findViewById(R.id.tv_myplan_amount);
            discount = v.findViewById(R.id.tv_myplan_discount);
            tax = v.findViewById(R.id.tv_myplan_tax);
            total = v.findViewById(R.id.tv_myplan_total);
            paid = v.findViewById(R.id.tv_myplan_paid);
            due = v.findViewById(R.id.tv_myplan_due);
        }
    }
}
