/*
 * Shows one row per conversation from a list of ChatMessage entries, each with the member name,
 * message text and time. Tapping a row starts VComplaintAdmin with the member's auto id, name,
 * image and gender as extras, so the thread screen can load and label that member's messages.
 */
package com.fenbevex.golibrary.chat.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.chat.common.ChatMessage;
import com.fenbevex.golibrary.memcomplaint.activity.VComplaintAdmin;

import java.util.List;

/**
 * MemberChatList's rows: one per member with the latest message. A tap opens that member's
 * thread in VComplaintAdmin.
 */
public class ChatAdapter2 extends RecyclerView.Adapter<ChatAdapter2.ViewHolder> {
    private final Context context;
    /**
     * Each entry stands for one member; the adapter neither groups nor sorts, so the caller must
     * pass one latest message per member.
     */
    private final List<ChatMessage> contacts;

    public ChatAdapter2(Context context, List<ChatMessage> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ab_item_chat_contact, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ChatMessage contact = contacts.get(position);
        holder.name.setText(contact.getMemberName());
        holder.message.setText(contact.getMessage());
        // The time is shown as the stored string, without formatting.
        holder.time.setText(contact.getDateTime());
        holder.itemView.setOnClickListener(v -> {
            // No NEW_TASK flag is added, so the context given to the adapter must be an activity
            // for this start to work.
            Intent intent = new Intent(context, VComplaintAdmin.class);
            // These four extra keys must match the ones the receiving screen reads.
            intent.putExtra("member_id", contact.getMemberAutoId());
            intent.putExtra("member_name", contact.getMemberName());
            intent.putExtra("member_image", contact.getImage());
            intent.putExtra("member_gender", contact.getGender());
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name, message, time;

        ViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.tv_contact_name);
            message = v.findViewById(R.id.tv_contact_message);
            time = v.findViewById(R.id.tv_contact_time);
        }
    }
}
