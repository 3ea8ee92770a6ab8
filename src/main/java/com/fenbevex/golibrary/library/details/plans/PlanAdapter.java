/*
 * Shows one check box per Plan and keeps the ids of ticked plans in a set, so a ticked state
 * survives when rows are recycled. Each change updates the set and a counter, passes the id to
 * PlanActionListener, and then reports the new count as text to PlanClickListener. The screen
 * therefore gets add or remove first and the count second.
 */
package com.fenbevex.golibrary.library.details.plans;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.common.plan.Plan;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * LibDetails' plan picker: one check box per plan. Ticking adds the plan (addPlan), unticking
 * removes it (removePlan); both then report how many are ticked (onPlanUpdated).
 */
public class PlanAdapter extends RecyclerView.Adapter<PlanAdapter.ViewHolder> {

    public interface PlanClickListener {
        void onPlanUpdated(String count, String id);
    }

    public interface PlanActionListener {
        void addPlan(String planId);

        void removePlan(String planId);
    }

    private final List<Plan> plans;
    private final PlanClickListener clickListener;
    private final PlanActionListener actionListener;
    /**
     * Counts ticks minus unticks. When plan ids are all distinct it equals the size of selected.
     */
    private int checked = 0;
    private final Set<String> selected = new HashSet<>();

    public PlanAdapter(Context context, List<Plan> plans, PlanClickListener clickListener, String mode,
                       PlanActionListener actionListener) {
        this.plans = plans;
        this.clickListener = clickListener;
        this.actionListener = actionListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ab_item_lib_plan, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Plan plan = plans.get(position);
        // The old listener is removed before setChecked. Otherwise, restoring a recycled box's
        // state would fire it and count a change the user never made.
        holder.plan.setOnCheckedChangeListener(null);
        // A box is ticked only if its plan id is in selected, so every box starts unticked.
        holder.plan.setChecked(selected.contains(plan.getId()));
        holder.plan.setText(plan.getPlanName() + " (" + plan.getType() + ") " + plan.getDuration() + " days - " + plan.getPrice());
        holder.plan.setOnCheckedChangeListener((b, isChecked) -> {
            if (isChecked) {
                checked++;
                selected.add(plan.getId());
                actionListener.addPlan(plan.getId());
            } else {
                checked--;
                selected.remove(plan.getId());
                actionListener.removePlan(plan.getId());
            }
            // Example: ticking two plans and then unticking one reports counts of 1, 2 and then 1,
            // each time with the id that just changed.
            clickListener.onPlanUpdated(String.valueOf(checked), plan.getId());
        });
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final CheckBox plan;

        ViewHolder(View v) {
            super(v);
            plan = v.findViewById(R.id.chk_lib_plan);
        }
    }
}
