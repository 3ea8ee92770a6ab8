/*
 * Binds each MemberItem to an rp_item_member_report row in list order, showing every value as
 * given, with no formatting. The list is held by reference; the owner updates it and notifies the
 * adapter.
 */
package com.fenbevex.golibrary.memberreport.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;

import java.util.List;

/** Rows of the member report: id, name, mobile, plan, expiry, total and due. */
public class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.Holder> {
    private final List<MemberItem> members;

    public MemberAdapter(List<MemberItem> members) {
        this.members = members;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rp_item_member_report, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder h, int position) {
        MemberItem m = members.get(position);
        // Member number and name share one view. For example, memId "12" and name "A" show as "12
        // - A".
        h.name.setText(m.getMemId() + " - " + m.getName());
        h.mobile.setText(m.getMobile());
        h.plan.setText(m.getPlan());
        h.expiry.setText(m.getExpiryDate());
        // amount and dueAmount are shown as they are, with no sum or check between them.
        h.amount.setText(m.getAmount());
        h.due.setText(m.getDueAmount());
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name, mobile, plan, expiry, amount, due;

        /**
         * Views are found once per inflated row, so each bind only sets text.
         */
        Holder(View v) {
            super(v);
            name = v.findViewById(R.id.tv_mr_name);
            mobile = v.findViewById(R.id.tv_mr_mobile);
            plan = v.findViewById(R.id.tv_mr_plan);
            expiry = v.findViewById(R.id.tv_mr_expiry);
            amount = v.findViewById(R.id.tv_mr_amount);
            due = v.findViewById(R.id.tv_mr_due);
        }
    }
}
