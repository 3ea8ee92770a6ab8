/*
 * Binds plans to the shared MasterRowHolder rows: the plan name, and a details line built from
 * type, duration, price and an optional description. The edit button starts AddPlan with the Plan
 * as the serializable "planData" extra. The delete button passes the plan's id and name to
 * OnPlanActionListener, and the adapter never changes the list itself.
 */
package com.fenbevex.golibrary.common.plan;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.helper.MasterRowHolder;

import java.util.List;

/**
 * Lists plans; each row offers edit (AddPlan with "planData") and delete (asks the listener).
 */
public class PlanAdapter extends RecyclerView.Adapter<MasterRowHolder> {

    public interface OnPlanActionListener {
        void onDelete(String planId, String planName);
    }

    private final Context context;
    private final List<Plan> plans;
    private final OnPlanActionListener listener;

    public PlanAdapter(Context context, List<Plan> plans, OnPlanActionListener listener, String from) {
        this.context = context;
        this.plans = plans;
        this.listener = listener;
    }

    @Override
    public MasterRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MasterRowHolder(parent);
    }

    @Override
    public void onBindViewHolder(MasterRowHolder holder, int position) {
        final Plan plan = plans.get(position);
        holder.title.setText(plan.getPlanName());
        // The description gets its own line only when it is non-empty; type "Monthly", duration
        // "30" and price "500" with no description give "Monthly, 30 days, 500".
        holder.details.setText(plan.getType() + ", " + plan.getDuration() + " days, " + plan.getPrice()
                + (plan.getDescription() == null || plan.getDescription().isEmpty() ? "" : "\n" + plan.getDescription()));
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, com.fenbevex.golibrary.planmaster.activity.AddPlan.class);
                intent.putExtra("planData", plan);
                // NEW_TASK lets the start work when the context is not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the id and the name are passed on; deleting the plan and refreshing the
                // list are left to the listener.
                listener.onDelete(plan.getId(), plan.getPlanName());
            }
        });
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }
}
