/*
 * Shows each Plan as one row of name, type, duration in days, price and description, with text
 * built straight from the plan's getters. Only the tap on the whole row is wired. That tap passes
 * the plan's id and type to PlanClickListener.onPlanSelected.
 */
package com.fenbevex.golibrary.plans.common.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.common.plan.Plan;

import java.util.List;

/**
 * The library's plans, one row each: name, type, days, price and description. Tapping a row
 * reports the plan as selected.
 */
public class PlanAdapter extends RecyclerView.Adapter<PlanAdapter.Holder> {

    /**
     * onPlanSelected receives both the id and the type, so the host can branch on the plan type
     * without looking the plan up again.
     */
    public interface PlanClickListener {
        void onPlanSelected(String planId, String planType);

        void onPlanOpen(String planId);
    }

    public interface PlanActionListener {
        void onPlanOption(String planId);
    }

    private final Activity activity;
    private final List<Plan> plans;
    private final PlanClickListener clickListener;
    private final String mode;
    private final PlanActionListener actionListener;

    public PlanAdapter(Activity activity, List<Plan> plans, PlanClickListener clickListener, String mode,
                       PlanActionListener actionListener) {
        this.activity = activity;
        this.plans = plans;
        this.clickListener = clickListener;
        this.mode = mode;
        this.actionListener = actionListener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the row's layout params are resolved.
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_mem_libplan, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder h, int position) {
        final Plan plan = plans.get(position);
        h.name.setText(plan.getPlanName());
        h.type.setText(plan.getType());
        // Duration gets " days" appended, so a duration of 30 shows "30 days".
        h.duration.setText(plan.getDuration() + " days");
        // Price is prefixed, so 500 shows as "Price: 500".
        h.price.setText("Price: " + plan.getPrice());
        h.description.setText(plan.getDescription());
        // The click listener is set again on every bind, so a recycled row always reports the plan
        // now bound to it.
        h.itemView.setOnClickListener(v -> clickListener.onPlanSelected(plan.getId(), plan.getType()));
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name, type, duration, price, description;

        Holder(View v) {
            super(v);
            name = v.findViewById(R.id.tv_libplan_name);
            type = v.findViewById(R.id.tv_libplan_type);
            duration = v.findViewById(R.id.tv_libplan_duration);
            price = v.findViewById(R.id.tv_libplan_price);
            description = v.findViewById(R.id.tv_libplan_description);
        }
    }
}
