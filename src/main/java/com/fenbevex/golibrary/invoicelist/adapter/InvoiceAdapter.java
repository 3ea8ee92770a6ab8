/*
 * Extends PagingAdapter for Invoice rows: it supplies the row layout and binding, while paging and
 * the loading row come from the base class. Each bound row shows the name, number, date, method
 * and amount, and tags rows of deleted members. A bin tap becomes a delete-confirmation request
 * whose flag is worked out from the invoices loaded so far.
 */
package com.fenbevex.golibrary.invoicelist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.helper.PagingAdapter;

import java.util.List;

/**
 * Invoice rows of InvoiceManagement; a null item is the loading row. Scrolling to the last row
 * asks the LoadMoreListener for the next page until setLoaded() is called. The bin asks to delete:
 * flag "1" when the invoice number has this one payment in the list, else "0" (all its payments).
 */
public class InvoiceAdapter extends PagingAdapter<Invoice> {

    public interface InvoiceActionListener {
        void showDeleteConfirmation(String flag, String invoiceId, String invoiceNo, String paymentType);
    }

    /**
     * Only renames the base LoadMore type so that callers can name it as
     * InvoiceAdapter.LoadMoreListener.
     */
    public interface LoadMoreListener extends LoadMore {
    }

    private final InvoiceActionListener listener;

    public InvoiceAdapter(Context context, List<Invoice> invoices, InvoiceActionListener listener, RecyclerView recyclerView) {
        super(invoices, recyclerView);
        this.listener = listener;
    }

    public void setOnLoadMoreListener(LoadMoreListener loadMoreListener) {
        setLoadMore(loadMoreListener);
    }

    @Override
    protected RecyclerView.ViewHolder createRow(LayoutInflater inflater, ViewGroup parent) {
        return new Holder(inflater.inflate(R.layout.rp_item_invoice, parent, false));
    }

    @Override
    protected void bindRow(RecyclerView.ViewHolder holder, final Invoice inv) {
        Holder h = (Holder) holder;
        h.name.setText(inv.getMemberName());
        h.invoiceNo.setText(inv.getInvoiceNo());
        h.date.setText(inv.getEntryDate());
        h.method.setText(inv.getPaymentMethod());
        h.amount.setText(inv.getPaidAmount());
        // The literal is compared first, so a null memberTrash simply hides the tag.
        h.deleted.setVisibility("1".equals(inv.getMemberTrash()) ? View.VISIBLE : View.GONE);
        h.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counted at tap time over every loaded row, skipping null loading rows, so rows
                // on pages not yet fetched are not seen.
                int same = 0;
                for (Invoice other : items) {
                    // The count includes this invoice itself. If INV-7 appears in two loaded rows,
                    // same is 2 and the flag is 0; if it appears alone, same is 1 and the flag is
                    // 1. A null invoice number never matches, which gives 0 and flag 1.
                    if (other != null && inv.getInvoiceNo() != null && inv.getInvoiceNo().equals(other.getInvoiceNo())) {
                        same++;
                    }
                }
                listener.showDeleteConfirmation(same > 1 ? "0" : "1", inv.getId(), inv.getInvoiceNo(), inv.getPaymentMethod());
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name, invoiceNo, date, method, amount, deleted;
        final ImageView delete;

        Holder(View v) {
            super(v);
            name = v.findViewById(R.id.tv_inv_name);
            invoiceNo = v.findViewById(R.id.tv_inv_no);
            date = v.findViewById(R.id.tv_inv_date);
            method = v.findViewById(R.id.tv_inv_method);
            amount = v.findViewById(R.id.tv_inv_amount);
            deleted = v.findViewById(R.id.tv_inv_deleted);
            delete = v.findViewById(R.id.iv_inv_delete);
        }
    }
}
