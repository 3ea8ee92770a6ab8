/*
 * Shows one MasterRowHolder row for each LibraryItem, and builds a three-line details text from
 * its address, contact, seat and plan fields. Editing is handled here by starting an activity with
 * the whole item as an extra. Deleting is left to the Callback, which gets the id, the name and
 * the row's current position so the screen can confirm and then remove that row.
 */
package com.fenbevex.golibrary.libraries.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.helper.MasterRowHolder;

import java.util.List;

/**
 * Lists the account's libraries with address, seats and subscription; each row offers edit
 * (AddLibNew with "libData") and delete (asks the callback to confirm).
 */
public class LibraryAdapter extends RecyclerView.Adapter<MasterRowHolder> {

    public interface Callback {
        void confirmDelete(String id, String name, int position);
    }

    private final Activity activity;
    private final List<LibraryItem> libraries;
    private final Callback callback;

    public LibraryAdapter(Activity activity, List<LibraryItem> libraries, Callback callback) {
        this.activity = activity;
        this.libraries = libraries;
        this.callback = callback;
    }

    @Override
    public MasterRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MasterRowHolder(parent);
    }

    @Override
    public void onBindViewHolder(final MasterRowHolder holder, int position) {
        final LibraryItem item = libraries.get(position);
        holder.title.setText(item.getLibName());
        // The first line is the address and city, the second is phone and email, and the third is
        // seats, the plan id and the expiry text. String concatenation prints a null field as the
        // word null.
        holder.details.setText(item.getAddress() + ", " + item.getCity() + "\n" + item.getPhone() + "  " + item.getEmail()
                + "\nSeats: " + item.getLibSeats() + "  Plan: " + item.getSubProId() + " " + item.getUserSubExpire());
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, com.fenbevex.golibrary.library.activity.AddLibNew.class);
                // LibraryItem is Serializable, so the whole item travels in the intent. AddLibNew
                // reads it back with getSerializableExtra and fills its form from it.
                intent.putExtra("libData", item);
                activity.startActivity(intent);
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the button is clicked rather than when the row is
                // bound, so it still matches after earlier rows are removed. While the row is
                // being removed it can be NO_POSITION (-1).
                callback.confirmDelete(item.getLibId(), item.getLibName(), holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return libraries.size();
    }
}
