/*
 * Lists the payments recorded against one invoice, one row each, showing date, amount and method
 * as the strings supplied. The member id and invoice number are fixed for the whole adapter at
 * construction. Each row's delete control passes them, with that row's payment id, to
 * PayHistoryListener so the owning screen can confirm and remove the payment.
 */
package com.fenbevex.golibrary.payment.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;

import java.util.List;

/**
 * The payments of one invoice in the payment history sheet; each row's delete asks the screen to
 * confirm deleting that payment.
 */
public class PayHistoryAdapter extends RecyclerView.Adapter<PayHistoryAdapter.Holder> {

    public interface PayHistoryListener {
        void confirmDeletePayment(String paymentId, String memId, String invoiceNo);
    }

    private final Context context;
    private final List<PayHistoryItem> payments;
    /**
     * Member and invoice identifiers are shared by every row because all listed payments belong to
     * one invoice.
     */
    private final String memId;
    private final String mid;
    private final String memberName;
    private final String invoiceNo;
    private final PayHistoryListener listener;

    public PayHistoryAdapter(Context context, List<PayHistoryItem> payments, String memId, String mid, String memberName,
                             String invoiceNo, PayHistoryListener listener) {
        this.context = context;
        this.payments = payments;
        this.memId = memId;
        this.mid = mid;
        this.memberName = memberName;
        this.invoiceNo = invoiceNo;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the constructor's context rather than the parent's, so rows take that
        // context's theme.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.row_pay_history_m1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final PayHistoryItem item = payments.get(position);
        holder.date.setText(item.getEntryDate());
        // The amount is shown exactly as received, with no formatting or currency added.
        holder.amount.setText(item.getAmount());
        holder.method.setText(item.getPaymentMethod());
        // Only the payment id varies per row. For the third row of invoice X the callback gets
        // (that payment's id, memId, X).
        holder.delete.setOnClickListener(v -> listener.confirmDeletePayment(item.getId(), memId, invoiceNo));
    }

    @Override
    public int getItemCount() {
        return payments.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView date;
        final TextView amount;
        final TextView method;
        /**
         * Held as a plain View, so the delete control can be any view type in the row layout.
         */
        final View delete;

        Holder(View view) {
            super(view);
            date = view.findViewById(R.id.tv_pay_date);
            amount = view.findViewById(R.id.tv_pay_amount);
            method = view.findViewById(R.id.tv_pay_method);
            delete = view.findViewById(R.id.iv_pay_delete);
        }
    }
}
