package com.fenbevex.golibrary.taxes.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.tax.adapter.TaxItem;

import java.util.List;

/**
 * Lists taxes (name and percentage); each row offers edit (AddTax with "taxData") and delete
 * (asks the listener to confirm).
 */
public class TaxAdapter extends RecyclerView.Adapter<TaxAdapter.Holder> {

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
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(activity.getLayoutInflater().inflate(R.layout.aa_item_master, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final TaxItem item = taxes.get(position);
        holder.title.setText(item.getTax());
        holder.details.setText(item.getPercentage() + " %");
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, com.fenbevex.golibrary.taxmgt.activity.AddTax.class);
                intent.putExtra("taxData", item);
                activity.startActivity(intent);
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.confirmDelete(item.getId(), item.getTax());
            }
        });
    }

    @Override
    public int getItemCount() {
        return taxes.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title, details, edit, delete;

        Holder(View v) {
            super(v);
            title = v.findViewById(R.id.tv_item_title);
            details = v.findViewById(R.id.tv_item_details);
            edit = v.findViewById(R.id.tv_item_edit);
            delete = v.findViewById(R.id.tv_item_delete);
        }
    }
}
