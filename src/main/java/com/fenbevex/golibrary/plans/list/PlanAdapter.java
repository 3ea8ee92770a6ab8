/*
 * Radio-style single choice among plans. The choice lives in the appSession shared preferences
 * under "plan_id", with the name under "splan_name", not only in the adapter. The constructor
 * seeds the selection from that preference, and each bind checks the button whose plan id matches
 * it. A tap writes the new pick, redraws every row so the previous button clears, then notifies
 * the listener with action "select".
 */
package com.fenbevex.golibrary.plans.list;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.common.plan.Plan;

import java.util.List;

/**
 * The plan filter list of the member screen: one plan can be picked. The pick is stored in
 * appSession ("plan_id", "splan_name"), where the screen's OK button reads it, and reported to the
 * listener.
 */
public class PlanAdapter extends RecyclerView.Adapter<PlanAdapter.Holder> {

    public interface OnPlanActionListener {
        void onPlanAction(String status, String planId);
    }

    private final Context context;
    private final List<Plan> plans;
    private final OnPlanActionListener listener;
    private final String mode;
    /**
     * In-memory mirror of the stored plan_id. It alone decides which row is checked.
     */
    private String selectedId;

    public PlanAdapter(Context context, List<Plan> plans, OnPlanActionListener listener, String mode) {
        this.context = context;
        this.plans = plans;
        this.listener = listener;
        this.mode = mode;
        // Reading the stored pick here keeps an earlier choice checked when the list is rebuilt.
        selectedId = context.getSharedPreferences("appSession", Context.MODE_PRIVATE).getString("plan_id", "");
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_plan_pick_m1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final Plan plan = plans.get(position);
        holder.name.setText(plan.getPlanName() + " (" + plan.getType() + ")");
        holder.details.setText(plan.getDuration() + " days  " + plan.getPrice());
        // The null check skips plans without an id. With stored id "3", only the row whose id
        // equals "3" is checked.
        holder.pick.setChecked(plan.getId() != null && plan.getId().equals(selectedId));
        // One listener serves both the row and its radio button, so tapping either makes the same
        // pick.
        View.OnClickListener pick = v -> {
            selectedId = plan.getId();
            SharedPreferences.Editor editor = context.getSharedPreferences("appSession", Context.MODE_PRIVATE).edit();
            editor.putString("plan_id", plan.getId());
            editor.putString("splan_name", plan.getPlanName());
            // apply writes to disk in the background, but the in-memory preferences change at
            // once, so a later read in the same process sees the new pick.
            editor.apply();
            // A full rebind is needed because the previously checked row may be anywhere in the
            // list and must be unchecked.
            notifyDataSetChanged();
            // The listener is told only after storing and redrawing, so it can read the new pick
            // from appSession.
            listener.onPlanAction("select", plan.getId());
        };
        holder.itemView.setOnClickListener(pick);
        holder.pick.setOnClickListener(pick);
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final RadioButton pick;
        final TextView name;
        final TextView details;

        Holder(View view) {
            super(view);
            pick = view.findViewById(R.id.rb_plan_pick);
            name = view.findViewById(R.id.tv_plan_name);
            details = view.findViewById(R.id.tv_plan_details);
        }
    }
}
