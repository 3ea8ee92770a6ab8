/*
 * Renders a complaint thread as chat bubbles and decides for each message whether the current side
 * sent it. The constructor resolves ownId once from shared preferences according to role.
 * onBindViewHolder compares each message's sender id with ownId and aligns and colours the bubble
 * to match. Messages appear in the list's order.
 */
package com.fenbevex.golibrary.chat.common;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;

import java.util.List;

/**
 * One complaint thread. role "admin" (VComplaintAdmin) counts messages sent by the staff id
 * (appSession muid) as its own, role "member" (VComplainMember) those sent by the member id
 * (memDetails stMemId); own messages stand on the right, the other side's on the left.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {
    private final List<ChatMessage> messages;
    /**
     * Read once at construction, so a later change to the stored id is not seen until a new
     * adapter is built.
     */
    private final String ownId;

    public ChatAdapter(Context context, List<ChatMessage> messages, String role) {
        this.messages = messages;
        // Any role other than "admin" is treated as member, and role must not be null; a missing
        // preference key gives an empty id.
        this.ownId = role.equals("admin")
                ? context.getSharedPreferences("appSession", Context.MODE_PRIVATE).getString("muid", "")
                : context.getSharedPreferences("memDetails", Context.MODE_PRIVATE).getString("stMemId", "");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ab_item_chat_message, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ChatMessage message = messages.get(position);
        // An exact, case-sensitive match. With an empty ownId, only messages whose sender id is
        // also empty count as own.
        boolean mine = message.getSenderId().equals(ownId);
        // Row gravity places the bubble: END for own messages, START for the other side.
        holder.row.setGravity(mine ? Gravity.END : Gravity.START);
        // Both gravity and background are set on every bind, so a recycled row never keeps the
        // other side's look.
        holder.bubble.setBackgroundResource(mine ? R.drawable.bg_chat_mine_adminb : R.drawable.bg_chat_other_adminb);
        holder.message.setText(message.getMessage());
        holder.time.setText(message.getDateTime());
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout row, bubble;
        final TextView message, time;

        ViewHolder(View v) {
            super(v);
            row = v.findViewById(R.id.ll_chat_row);
            bubble = v.findViewById(R.id.ll_chat_bubble);
            message = v.findViewById(R.id.tv_chat_message);
            time = v.findViewById(R.id.tv_chat_time);
        }
    }
}
