/*
 * Backs the library switcher RecyclerView. The constructor copies the caller's list and, when that
 * list holds more than one library, appends an extra entry named All Libraries. Each bind shows
 * the name, adds a line with the id, seats and expiry when the library has an id, and shows a tick
 * when its name equals libName. A tap hands the item and its current adapter position to the
 * listener.
 */
package com.fenbevex.golibrary.home.dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenbevex.golibrary.R;
import com.fenbevex.golibrary.libraries.adapter.LibraryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The library switcher's list: the account's libraries, then "All Libraries" when there are
 * several; the library in use is ticked. A tap reports the library and its position.
 */
public class DashboardCallbacks extends RecyclerView.Adapter<DashboardCallbacks.ViewHolder> {

    public interface DashboardItemClickListener {
        void onLibrarySelected(LibraryItem item, int pos);
    }

    private final Context context;
    private final List<LibraryItem> libraries;
    private final DashboardItemClickListener listener;
    private final String libName;

    public DashboardCallbacks(Context context, List<LibraryItem> libraries, DashboardItemClickListener listener, String libName) {
        this.context = context;
        // Copied so that appending the All Libraries entry never changes the caller's list; the
        // size check below reads the caller's list, so it sees the count before that entry.
        this.libraries = new ArrayList<>(libraries);
        this.listener = listener;
        this.libName = libName;
        if (libraries.size() > 1) {
            LibraryItem all = new LibraryItem();
            all.setName("All Libraries");
            this.libraries.add(all);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_library_switch, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final LibraryItem item = libraries.get(position);
        holder.name.setText(item.getLibName());
        // A library with an empty id gets no detail line, and GONE also removes the space that
        // line takes.
        if (item.getLibId().equals("")) {
            holder.detail.setVisibility(View.GONE);
        } else {
            holder.detail.setVisibility(View.VISIBLE);
            holder.detail.setText("GL-" + item.getLibId() + "  " + item.getLibSeats() + " seats  " + item.getUserSubExpire());
        }
        // The tick compares names, so every entry whose name equals libName is ticked; INVISIBLE
        // rather than GONE keeps the row layout fixed.
        holder.selected.setVisibility(item.getLibName().equals(libName) ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens rather than captured at bind, so it
                // follows later moves of the row.
                listener.onLibrarySelected(item, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return libraries.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView detail;
        ImageView selected;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_lib_name);
            detail = itemView.findViewById(R.id.tv_lib_detail);
            selected = itemView.findViewById(R.id.iv_lib_selected);
        }
    }
}
