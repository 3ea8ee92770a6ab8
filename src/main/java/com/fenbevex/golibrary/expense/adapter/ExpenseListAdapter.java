package com.fenbevex.golibrary.expense.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;

import java.util.List;

/**
 * Expense bills of ExpenseManager: a tap opens the detail sheet ("view"), the pencil opens
 * AddExpense in edit mode with the bill as "expenseData", the bin asks to delete ("delete").
 */
public class ExpenseListAdapter extends RecyclerView.Adapter<ExpenseListAdapter.Holder> {

    public interface OnExpenseActionListener {
        void onExpenseAction(ExpenseItem item, String action);
    }

    private final Context context;
    private final List<ExpenseItem> expenses;
    private final OnExpenseActionListener listener;

    public ExpenseListAdapter(Context context, List<ExpenseItem> expenses, OnExpenseActionListener listener, RecyclerView recyclerView) {
        this.context = context;
        this.expenses = expenses;
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rp_item_expense, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder h, int position) {
        final ExpenseItem e = expenses.get(position);
        h.date.setText(e.getDate());
        h.title.setText(e.getTitle());
        h.amount.setText(e.getAmount());
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onExpenseAction(e, "view");
            }
        });
        h.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, com.fenbevex.golibrary.expense.activity.AddExpense.class);
                intent.putExtra("expenseData", e);
                context.startActivity(intent);
            }
        });
        h.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onExpenseAction(e, "delete");
            }
        });
    }

    @Override
    public int getItemCount() {
        return expenses.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView date, title, amount;
        final ImageView edit, delete;

        Holder(View v) {
            super(v);
            date = v.findViewById(R.id.tv_exp_date);
            title = v.findViewById(R.id.tv_exp_title);
            amount = v.findViewById(R.id.tv_exp_amount);
            edit = v.findViewById(R.id.iv_exp_edit);
            delete = v.findViewById(R.id.iv_exp_delete);
        }
    }
}
