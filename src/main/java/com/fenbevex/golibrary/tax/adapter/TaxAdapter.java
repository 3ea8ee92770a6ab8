/*
 * Keeps the checked state of every tax in a set of ids seeded from selectedIds, so checks survive
 * recycling and scrolling. Each bind detaches the check box listener, then sets the text and state
 * from the set. It then attaches a listener that updates the set and calls onTaxAdded or
 * onTaxRemoved.
 */
package com.fenbevex.golibrary.tax.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The tax picker of the billing forms: one check box per tax, the ones whose ids are given
 * start checked; each check and uncheck is reported with the tax's percentage and id.
 */
public class TaxAdapter extends RecyclerView.Adapter<TaxAdapter.Holder> {

    public interface TaxSelectionListener {
        void onTaxAdded(String percentage, String taxId);

        void onTaxRemoved(String percentage, String taxId);
    }

    private final Context context;
    private final List<TaxItem> taxes;
    private final String mode;
    private final TaxSelectionListener listener;
    /**
     * Ids of checked taxes. Duplicate ids in selectedIds collapse to one entry, and a null list
     * starts with none checked.
     */
    private final Set<String> checked = new HashSet<>();

    public TaxAdapter(Context context, List<TaxItem> taxes, String mode, TaxSelectionListener listener, List<String> selectedIds) {
        this.context = context;
        this.taxes = taxes;
        this.mode = mode;
        this.listener = listener;
        if (selectedIds != null) {
            checked.addAll(selectedIds);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.row_tax_pick_m1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final TaxItem tax = taxes.get(position);
        // Cleared before setChecked, so restoring a recycled row's state does not fire the
        // previous row's listener and report a false add or remove.
        holder.check.setOnCheckedChangeListener(null);
        // Shown as name then percentage, e.g. "Service (18%)".
        holder.check.setText(tax.getTax() + " (" + tax.getPercentage() + "%)");
        holder.check.setChecked(checked.contains(tax.getId()));
        holder.check.setOnCheckedChangeListener((button, isChecked) -> {
            if (isChecked) {
                // The set changes before the callback, so the new state holds when the row is
                // rebound.
                checked.add(tax.getId());
                listener.onTaxAdded(tax.getPercentage(), tax.getId());
            } else {
                checked.remove(tax.getId());
                listener.onTaxRemoved(tax.getPercentage(), tax.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return taxes.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final CheckBox check;

        Holder(View view) {
            super(view);
            check = view.findViewById(R.id.chk_tax);
        }
    }
}
