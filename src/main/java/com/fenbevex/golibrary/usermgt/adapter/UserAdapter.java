/*
 * Shows a caller-owned list of UserData in one of two modes, fixed by the from string at
 * construction. In "log" mode rows use the chip layout, and tapping a row reports the user's id
 * and type through onUserSelected. In any other mode rows use the full layout and show contact and
 * role details. Their edit control opens AddUser with the user as the "uData" extra, and their
 * delete control reports the id and name through onDeleteRequested. The list is read directly and
 * never changed here.
 */
package com.fenbevex.golibrary.usermgt.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;

import java.util.List;

/**
 * Lists staff users. From "log" (the user log screen) each user is a chip that selects that
 * user's log; from "user" (user management) each row offers edit (AddUser with "uData") and
 * delete (asks the listener to confirm).
 */
public class UserAdapter extends RecyclerView.Adapter<UserAdapter.Holder> {

    /**
     * Both methods have empty defaults, so a screen can implement only the callback its mode uses.
     */
    public interface OnUserSelectedListener {
        default void onUserSelected(String userId, String userType) { }

        default void onDeleteRequested(String userId, String userName) { }
    }

    private final Context context;
    private final List<UserData> users;
    private final OnUserSelectedListener listener;
    /**
     * Must not be null: onCreateViewHolder and onBindViewHolder call from.equals, which would
     * throw.
     */
    private final String from;

    public UserAdapter(Context context, List<UserData> users, List<UserData> allUsers, OnUserSelectedListener listener, String from) {
        this.context = context;
        this.users = users;
        this.listener = listener;
        this.from = from;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the exact, case-sensitive "log" picks the chip layout; every other value, such as
        // "user", gets the full row.
        int layout = from.equals("log") ? R.layout.aa_item_user_chip : R.layout.aa_item_user;
        return new Holder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final UserData user = users.get(position);
        holder.name.setText(user.getName());
        // Log mode sets only the name and a whole-row click, then returns, so details, edit and
        // delete are never touched for chips.
        if (from.equals("log")) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onUserSelected(user.getId(), user.getType());
                }
            });
            return;
        }
        holder.details.setText(user.getPhone() + "  " + user.getEmail() + "\n" + user.getType() + " " + user.getPermissions());
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, com.fenbevex.golibrary.usermgt.activity.AddUser.class);
                // UserData is Serializable, so AddUser gets a copy; edits there do not reach this
                // list.
                intent.putExtra("uData", user);
                // Needed because the stored context may not be an Activity, and starting from such
                // a context without this flag throws.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name, not the type, goes to the listener, for use in its confirmation; the
                // row itself stays until the caller changes the list.
                listener.onDeleteRequested(user.getId(), user.getName());
            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name, details, edit, delete;

        Holder(View v) {
            super(v);
            name = v.findViewById(R.id.tv_user_name);
            details = v.findViewById(R.id.tv_user_details);
            edit = v.findViewById(R.id.tv_user_edit);
            delete = v.findViewById(R.id.tv_user_delete);
        }
    }
}
