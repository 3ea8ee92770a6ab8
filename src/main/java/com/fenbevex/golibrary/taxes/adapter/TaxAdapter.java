/*
 * Binds each TaxItem to a shared MasterRowHolder row showing the tax name and its percentage. Edit
 * passes the whole item, which is Serializable, to AddTax as "taxData", so that screen opens in
 * edit mode. Delete hands only the id and name to the listener, which decides whether to remove
 * the tax.
 */
package com.fenbevex.golibrary.taxes.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.helper.MasterRowHolder;
import com.fenbevex.golibrary.tax.adapter.TaxItem;

import java.util.List;

/**
 * Lists taxes (name and percentage); each row offers edit (AddTax with "taxData") and delete
 * (asks the listener to confirm).
 */
public class TaxAdapter extends RecyclerView.Adapter<MasterRowHolder> {

    public interface OnTaxActionListener {
        void confirmDelete(String id, String name);
    }

    private final Activity activity;
    private final List<TaxItem> taxes;
    private final OnTaxActionListener listener;

    public TaxAdapter(Activity activity, List<TaxItem> taxes, List<TaxItem> allTaxes, OnTaxActionListener listener) {
        this.activity = activity;
        this.taxes = taxes;
        this.listener = listener;
    }

    @Override
    public MasterRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MasterRowHolder(parent);
    }

    @Override
    public void onBindViewHolder(MasterRowHolder holder, int position) {
        final TaxItem item = taxes.get(position);
        holder.title.setText(item.getTax());
        // The percentage is shown with a spaced sign, e.g. "18 %".
        holder.details.setText(item.getPercentage() + " %");
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, com.fenbevex.golibrary.taxmgt.activity.AddTax.class);
                intent.putExtra("taxData", item);
                // Started from the activity given to the constructor, with the row's item captured
                // at bind time.
                activity.startActivity(intent);
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is removed here; the list changes only if the caller updates it and
                // notifies the adapter.
                listener.confirmDelete(item.getId(), item.getTax());
            }
        });
    }

    @Override
    public int getItemCount() {
        return taxes.size();
    }
}
