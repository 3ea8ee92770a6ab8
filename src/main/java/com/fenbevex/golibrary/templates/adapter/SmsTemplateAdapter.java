/*
 * Shows a caller-owned list of SmsTemplate objects in a RecyclerView, one rp_item_sms_template row
 * each. The adapter never changes the list; getItemCount and onBindViewHolder read it directly, so
 * the caller must notify the adapter after changing it. The type passed in applies to every row at
 * once and decides whether the edit and delete icons can be used. Each bind attaches new click
 * listeners that capture that row's template, so a recycled holder always acts on the template it
 * now shows.
 */
package com.fenbevex.golibrary.templates.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;

import java.util.List;

/**
 * Template rows. Fixed SMS templates ("sms") are shown only; WhatsApp templates ("wsms") have an
 * edit action (AddSMSTemp with "smsTempData") and a delete action (confirmDelete).
 */
public class SmsTemplateAdapter extends RecyclerView.Adapter<SmsTemplateAdapter.Holder> {

    public interface OnTemplateActionListener {
        void confirmDelete(String id, String name);
    }

    private final Context context;
    private final List<SmsTemplate> templates;
    private final OnTemplateActionListener listener;
    /**
     * Compared case-insensitively with "wsms" on every bind; a null or any other value hides both
     * actions.
     */
    private final String type;

    public SmsTemplateAdapter(Context context, List<SmsTemplate> templates, List<SmsTemplate> allTemplates, OnTemplateActionListener listener, String type) {
        this.context = context;
        this.templates = templates;
        this.listener = listener;
        this.type = type;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rp_item_sms_template, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder h, int position) {
        // Captured by both listeners below, which is why it is final; rebinding replaces the
        // listeners, so a stale template is never used.
        final SmsTemplate t = templates.get(position);
        h.title.setText(t.getType());
        h.content.setText(t.getContent());
        // One visibility value drives both icons, so they are never shown apart; GONE also frees
        // their space in the row.
        int actions = "wsms".equalsIgnoreCase(type) ? View.VISIBLE : View.GONE;
        h.edit.setVisibility(actions);
        h.delete.setVisibility(actions);
        h.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The template travels whole as a Serializable extra, so AddSMSTemp receives a
                // copy and not this list's object.
                Intent intent = new Intent(context, com.fenbevex.golibrary.smstemplate.activity.AddSMSTemp.class);
                intent.putExtra("smsTempData", t);
                // Required when starting an activity from a Context that is not an Activity;
                // without it such a context throws.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        h.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the id and the heading are passed; the row stays in the list until the
                // caller changes the list and notifies the adapter.
                listener.confirmDelete(t.getId(), t.getType());
            }
        });
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title, content;
        final ImageView edit, delete;

        Holder(View v) {
            super(v);
            title = v.findViewById(R.id.tv_tmpl_title);
            content = v.findViewById(R.id.tv_tmpl_content);
            edit = v.findViewById(R.id.iv_tmpl_edit);
            delete = v.findViewById(R.id.iv_tmpl_delete);
        }
    }
}
