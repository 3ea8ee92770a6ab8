/*
 * Binds check-in entries to aa_item_checkin rows that show the name with the member id, the
 * contact, the in time and the out time. When userType is "member", in any case, each row also
 * shows a plan line; for other types that line is hidden. Rows have no click handling.
 */
package com.fenbevex.golibrary.checkin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;

import java.util.List;

/**
 * Lists today's check-ins. Member rows also show the plan and its expiry; an entry with no
 * out time shows as still in.
 */
public class CheckInAdapter extends RecyclerView.Adapter<CheckInAdapter.Holder> {
    private final Context context;
    private final List<CheckInEntry> entries;
    /**
     * Fixed per adapter and must not be null, so all rows of one list either show or hide the plan
     * line.
     */
    private final String userType;

    public CheckInAdapter(Context context, List<CheckInEntry> entries, String userType) {
        this.context = context;
        this.entries = entries;
        this.userType = userType;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.aa_item_checkin, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        CheckInEntry e = entries.get(position);
        // Name and id combine as "name (id)", e.g. "A" and "12" give "A (12)".
        holder.name.setText(e.getName() + " (" + e.getMemberId() + ")");
        holder.contact.setText(e.getContact());
        holder.in.setText("In: " + e.getInTime());
        // A null out time means the user has not checked out yet and shows "Out: -"; an empty
        // string is shown as it is.
        holder.out.setText(e.getOutTime() == null ? "Out: -" : "Out: " + e.getOutTime());
        if (userType.equalsIgnoreCase("member")) {
            holder.plan.setVisibility(View.VISIBLE);
            // The plan line reads "plan, join - expiry (expiredIn)"; plan P, join J, expiry E and
            // expiredIn X give "P, J - E (X)".
            holder.plan.setText(e.getPlanName() + ", " + e.getJoinDate() + " - " + e.getExpiryDate() + " (" + e.getExpiredIn() + ")");
        } else {
            holder.plan.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name, contact, plan, in, out;

        Holder(View v) {
            super(v);
            name = v.findViewById(R.id.tv_ci_name);
            contact = v.findViewById(R.id.tv_ci_contact);
            plan = v.findViewById(R.id.tv_ci_plan);
            in = v.findViewById(R.id.tv_ci_in);
            out = v.findViewById(R.id.tv_ci_out);
        }
    }
}
