package com.fenbevex.golibrary.expense.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;

import java.util.List;

/**
 * Item lines of one expense: "view" shows description and amount (detail sheet), "add" shows
 * editable fields that write back into the items (AddExpense).
 */
public class ExpenseAdapter extends RecyclerView.Adapter<ExpenseAdapter.Holder> {
    private final Context context;
    private final List<ExpenseItem> items;
    private final String mode;

    public ExpenseAdapter(Context context, List<ExpenseItem> items, String mode) {
        this.context = context;
        this.items = items;
        this.mode = mode;
    }

    @Override
    public int getItemViewType(int position) {
        return "add".equals(mode) ? 1 : 0;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == 1 ? R.layout.rp_item_expense_edit : R.layout.rp_item_expense_line;
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false), viewType == 1);
    }

    @Override
    public void onBindViewHolder(final Holder h, int position) {
        final ExpenseItem item = items.get(position);
        if (h.editable) {
            h.bound = null;
            h.descField.setText(item.getDescription());
            h.amountField.setText(item.getAmount());
            h.bound = item;
        } else {
            h.descText.setText(item.getDescription());
            h.amountText.setText(item.getAmount());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final boolean editable;
        ExpenseItem bound;
        EditText descField, amountField;
        TextView descText, amountText;

        Holder(View v, boolean editable) {
            super(v);
            this.editable = editable;
            if (editable) {
                descField = v.findViewById(R.id.et_item_desc);
                amountField = v.findViewById(R.id.et_item_amount);
                descField.addTextChangedListener(new Watcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        if (bound != null) bound.setDescription(s.toString());
                    }
                });
                amountField.addTextChangedListener(new Watcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        if (bound != null) bound.setAmount(s.toString());
                    }
                });
            } else {
                descText = v.findViewById(R.id.tv_item_desc);
                amountText = v.findViewById(R.id.tv_item_amount);
            }
        }
    }

    abstract static class Watcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
