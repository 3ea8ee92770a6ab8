/*
 * Binds each EnquiryData to an ab_item_enquiry row and sets up its three tap actions on every
 * bind. Each handler captures that row's enquiry, so a recycled view acts on the item it currently
 * shows. Edit and add-member both go through open, which passes the whole enquiry to the target
 * screen under the same key. Delete does no work here: the id and name go to the screen's
 * listener, which handles the removal.
 */
package com.fenbevex.golibrary.manage.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.enquiry.activity.AddEnquiry;
import com.fenbevex.golibrary.enquiry.model.EnquiryData;
import com.fenbevex.golibrary.member.activity.AddMember;

import java.util.List;

/**
 * Rows of ManageEnquiry: name, phone, follow-up and last note of each enquiry. Edit opens
 * AddEnquiry with the row as "enquiryData", "Add member" opens AddMember with it, delete asks
 * the screen through OnEnquiryActionListener.
 */
public class EnquiryAdapter extends RecyclerView.Adapter<EnquiryAdapter.ViewHolder> {

    /**
     * Receives the row's getId value as enqNo and its getName value as enqName.
     */
    public interface OnEnquiryActionListener {
        void onDeleteEnquiry(String enqNo, String enqName);
    }

    private final Context context;
    private final List<EnquiryData> enquiries;
    /**
     * Stored, but never read in this class.
     */
    private final String searchKeyword;
    /**
     * Must not be null, because every delete tap calls it without a check.
     */
    private final OnEnquiryActionListener listener;

    public EnquiryAdapter(Context context, List<EnquiryData> enquiries, String searchKeyword, OnEnquiryActionListener listener) {
        this.context = context;
        this.enquiries = enquiries;
        this.searchKeyword = searchKeyword;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ab_item_enquiry, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Declared final so the three lambdas below capture this row's enquiry. Setting the click
        // listeners again on each bind replaces those left by the view's previous item.
        final EnquiryData enquiry = enquiries.get(position);
        holder.name.setText(enquiry.getName());
        holder.number.setText(enquiry.getPhone());
        holder.followUp.setText(enquiry.getFollowupDate());
        holder.thread.setText(enquiry.getLastInquiryThread());
        holder.edit.setOnClickListener(v -> open(AddEnquiry.class, enquiry));
        holder.addMember.setOnClickListener(v -> open(AddMember.class, enquiry));
        holder.delete.setOnClickListener(v -> listener.onDeleteEnquiry(enquiry.getId(), enquiry.getName()));
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets startActivity work even when context is not an Activity. Both
     * target screens read the same "enquiryData" key.
     */
    private void open(Class<?> screen, EnquiryData enquiry) {
        Intent intent = new Intent(context, screen);
        intent.putExtra("enquiryData", enquiry);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return enquiries.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name, number, followUp, thread, edit, addMember, delete;

        ViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.tv_enq_name);
            number = v.findViewById(R.id.tv_enq_number);
            followUp = v.findViewById(R.id.tv_enq_followup);
            thread = v.findViewById(R.id.tv_enq_thread);
            edit = v.findViewById(R.id.tv_enq_edit);
            addMember = v.findViewById(R.id.tv_enq_member);
            delete = v.findViewById(R.id.tv_enq_delete);
        }
    }
}
