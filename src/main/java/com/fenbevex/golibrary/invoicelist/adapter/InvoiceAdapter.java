package com.fenbevex.golibrary.invoicelist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;

import java.util.List;

/**
 * Invoice rows of InvoiceManagement; a null item is the loading row. Scrolling to the last row
 * asks the LoadMoreListener for the next page until setLoaded() is called. The bin asks to delete:
 * flag "1" when the invoice number has this one payment in the list, else "0" (all its payments).
 */
public class InvoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface InvoiceActionListener {
        void showDeleteConfirmation(String flag, String invoiceId, String invoiceNo, String paymentType);
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }

    private static final int ROW = 0, LOADING = 1;
    private final List<Invoice> invoices;
    private final InvoiceActionListener listener;
    private LoadMoreListener loadMoreListener;
    private boolean loading;

    public InvoiceAdapter(Context context, List<Invoice> invoices, InvoiceActionListener listener, RecyclerView recyclerView) {
        this.invoices = invoices;
        this.listener = listener;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                RecyclerView.LayoutManager lm = rv.getLayoutManager();
                if (lm instanceof LinearLayoutManager && !loading && loadMoreListener != null
                        && ((LinearLayoutManager) lm).findLastVisibleItemPosition() >= getItemCount() - 1) {
                    loading = true;
                    loadMoreListener.onLoadMore();
                }
            }
        });
    }

    public void setOnLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setLoaded() {
        loading = false;
    }

    @Override
    public int getItemViewType(int position) {
        return invoices.get(position) == null ? LOADING : ROW;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == LOADING) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.rp_item_loading, parent, false)) {
            };
        }
        return new Holder(inflater.inflate(R.layout.rp_item_invoice, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof Holder)) {
            return;
        }
        Holder h = (Holder) holder;
        final Invoice inv = invoices.get(position);
        h.name.setText(inv.getMemberName());
        h.invoiceNo.setText(inv.getInvoiceNo());
        h.date.setText(inv.getEntryDate());
        h.method.setText(inv.getPaymentMethod());
        h.amount.setText(inv.getPaidAmount());
        h.deleted.setVisibility("1".equals(inv.getMemberTrash()) ? View.VISIBLE : View.GONE);
        h.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int same = 0;
                for (Invoice other : invoices) {
                    if (other != null && inv.getInvoiceNo() != null && inv.getInvoiceNo().equals(other.getInvoiceNo())) {
                        same++;
                    }
                }
                listener.showDeleteConfirmation(same > 1 ? "0" : "1", inv.getId(), inv.getInvoiceNo(), inv.getPaymentMethod());
            }
        });
    }

    @Override
    public int getItemCount() {
        return invoices.size();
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
